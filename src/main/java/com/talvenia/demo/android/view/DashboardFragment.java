/*
 * Shows a two-column, seven-row dashboard of gauge widgets and lets the user rearrange them by
 * drag and drop, add, delete or rebind them, change the theme, and save or load named layouts.
 * onCreate reads the layout through LayoutPersistence, and inflateWidget turns it into WidgetViews
 * sized from the measured container. From then on two structures must stay in step: the widgets
 * map, keyed by each widget's top-left cell, and the checkList occupancy grid. DragController's
 * MessageTransfer callbacks preview and commit moves through checkValid, and menu actions launch
 * OptionsActivity with request codes 0 to 4 that onActivityResult routes back. Live values arrive
 * through the public handler and reach widgets through their channel-name tag.
 */
package com.talvenia.demo.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.talvenia.demo.android.app.OptionsActivity;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.dragdrop.DragController;
import com.talvenia.demo.android.dragdrop.DragLayer;
import com.talvenia.demo.android.dragdrop.MessageTransfer;
import com.talvenia.demo.android.theme.Theme;
import com.talvenia.demo.android.theme.ThemeXMLParser;
import com.talvenia.demo.android.widget.WidgetLayout;
import com.talvenia.demo.android.widget.WidgetView;
import com.talvenia.demo.android.widget.digital.DigitalWidget;
import com.talvenia.demo.android.widget.radial.RadialWidget;
import com.talvenia.droid.client.layout.Layout;
import com.talvenia.droid.client.layout.Layout.Widget;
import com.talvenia.droid.client.layout.LayoutItem;
import com.talvenia.droid.client.layout.persistence.LayoutPersistence;
import com.talvenia.droid.client.layout.persistence.LayoutPersistenceFactory;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.data.persistence.PersistenceException;
import com.talvenia.platform.utils.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks, long clicks and touches on the widgets it builds. A touch starts a drag only
 * while mDragNDropMode is on, and a long click opens the context menu only while it is off.
 */
public class DashboardFragment extends SherlockFragment implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {
   
    /**
     * Result of checkValid: whether the spot is allowed, which rule applied, and the widget found
     * at the spot's top-left cell (null if none).
     */
    private class CheckResult {
    	/**
    	 * The spot's top-left cell is free or belongs to the dragged widget, so the drop is a
    	 * plain move.
    	 */
    	public static final int CASE_1 = 1;
    	/**
    	 * The top-left cell holds another widget that fits inside the dragged widget's footprint,
    	 * so the two widgets swap places on drop.
    	 */
    	public static final int CASE_2 = 2;
    	/**
    	 * Returned only when the footprint leaves the grid, and then always with valid false.
    	 */
    	public static final int CASE_OTHER = 3;
    	
    	boolean valid = false;
    	View target = null;
    	int thisCase = CASE_OTHER;
    	
    	public CheckResult(boolean valid, int thisCase, View target) {
    		this.valid = valid;
    		this.target = target;
    		this.thisCase = thisCase;
    	}
    }
    
    private static final String TAG = "DashboardFragment";

    /**
     * Grid size, with x as the column count and y as the row count; zero until inflateWidget sets
     * it to 2 by 7.
     */
    private Point GRID_SYSTEM = new Point();
    /**
     * Pixels per grid cell, computed in inflateWidget from the container's measured size; every
     * conversion between grid cells and pixels uses these values.
     */
    private float cellW;
    private float cellH;

    private LayoutPersistence lp;
    private LayoutPersistenceFactory lpFactory;

    // current widget views
    private HashMap<String, WidgetView> widgets;
    /**
     * Occupancy indexed [row][column]; true means some widget covers that cell. Every move, add
     * and delete updates it together with the widgets map, and checkValid and findLargeRect read
     * it.
     */
    private boolean[][] checkList;
    
    // drap n drop support
	private DragController mDragController;
	/**
	 * Outline that move() sizes and places on the snapped cell during a drag; it is hidden when
	 * the spot is invalid and after every drop.
	 */
	private View fakeDragView;
	private DragLayer mDragLayer;
	/**
	 * Edit-mode flag: while true, touching a widget starts a drag and long clicks do not open the
	 * context menu.
	 */
	private boolean mDragNDropMode = false;
	
    private FrameLayout wContainer;
    /**
     * Parent passed to onCreateView; its background uses the theme colour normally and light grey
     * in edit mode.
     */
    private ViewGroup mContainer;
    /**
     * Action bar view holding the Done button, shown only in edit mode.
     */
    private View customActionBarView;

    // theme
    private Theme currentTheme;

    // current layout
    public Layout currentLayout;

    private DashBoardCallback delegateActivity;
    
	/**
	 * Used to list channels by name and to obtain channel descriptors.
	 */
	private final ChannelRegistry cr = ChannelRegistryFactory.localChannelCache();

	/**
	 * Handler bound to the looper of the thread that constructs the fragment. Each message carries
	 * a channel name and a double array; the first element, cast to float, goes to every widget
	 * whose tag equals that name, so several widgets on one channel all update. widgets stays null
	 * until onCreateView has run.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Iterator<String> itr = widgets.keySet().iterator();
			while ( itr.hasNext() ) {
				WidgetView item = widgets.get(itr.next());
				String channelTag = item.getTag().toString();
				if ( channelTag.equals(msg.getData().getString("channelName")) ) {
					item.setValue((float) msg.getData().getDoubleArray("value")[0]);
				}
			}
			return true;
		}
	});
	
    /**
     * Set true when a drag previews a valid spot and by deletions, channel changes and gauge
     * additions; reset in onCreateView and after successful saves.
     */
    public boolean isEdited = false;

	/**
	 * Callbacks from DragController: move() updates the preview during a drag and drop() commits
	 * the new position. Both receive pixel coordinates and snap them to a cell with
	 * convertRealPositionToRelative.
	 */
	private MessageTransfer mMessageTransfer = new MessageTransfer() {

		@Override
		public void move(View dragView, int x, int y) {

			if (dragView != null) {
				WidgetView vDragView = (WidgetView) dragView;

				Point pos = convertRealPositionToRelative(new Point(x, y));

				CheckResult resCheck = null;
				
				// Validity is checked again on every move, so the preview appears only over
				// allowed spots.
				resCheck = checkValid(vDragView, pos);
				
				if (resCheck.valid) {

					LayoutItem layoutItemDrag = vDragView.getLayoutItem();

					// Preview size is the item's cell count times the cell size; for example, a
					// 1x2 gauge with cellW 350 and cellH 165 gives 350 by 330 pixels.
					int pixelW = (int)(layoutItemDrag.getWidth() * cellW);
					int pixelH = (int)(layoutItemDrag.getHeight() * cellH);

					Point tLayout = null;
					
					tLayout = convertRelativeToRealPosition(new Point(pos.x, pos.y));
					int l = tLayout.x;
					int t = tLayout.y;

					FrameLayout.LayoutParams llpParams = (FrameLayout.LayoutParams) fakeDragView.getLayoutParams();
					llpParams.width = pixelW;
					llpParams.height = pixelH;
					// Margins place the preview inside the FrameLayout at the snapped cell's
					// top-left pixel.
					llpParams.setMargins(l, t, 0, 0);
					fakeDragView.setLayoutParams(llpParams);

					fakeDragView.setVisibility(View.VISIBLE);
					
					// The layout counts as edited as soon as a valid spot is previewed, even
					// before the drop.
					isEdited = true;
				} else {
					fakeDragView.setVisibility(View.GONE);
				}
			}
		}

		// Commits a drop in a fixed order. First the dragged widget's old cells and map key are
		// released. In CASE_2 the target then moves to the dragged widget's old top-left cell.
		// Last, the dragged widget claims its new cells, LayoutItem, pixel position and key.
		@Override
		public void drop(View dropView, int x, int y) {

			if (dropView != null) {
				WidgetView vDropView = (WidgetView) dropView;

				Point posLT = convertRealPositionToRelative(new Point(x, y));

				CheckResult resCheck = null;
					
				resCheck = checkValid(vDropView, posLT);
				
				if (resCheck.valid) {

					LayoutItem layoutItemDrag = vDropView.getLayoutItem();
					
					Point tLayout = null;
					
					tLayout = convertRelativeToRealPosition(new Point(posLT.x, posLT.y));
					int l = tLayout.x;
					int t = tLayout.y;
	
					// Old grid position and size are read before setLayoutItem replaces the item;
					// they are needed to clear the old cells and to place a swapped target.
					int ox = layoutItemDrag.getPositionX();
					int oy = layoutItemDrag.getPositionY();
					int ow = layoutItemDrag.getWidth();
					int oh = layoutItemDrag.getHeight();

					{
						// remove current vDropView
		                FrameLayout.LayoutParams llpDrag = (FrameLayout.LayoutParams)vDropView.getLayoutParams();
		                // Only the pixel position changes here; the grid state is rewritten below.
		                llpDrag.setMargins(l, t, 0, 0);
		                vDropView.setLayoutParams(llpDrag);
	
						// Old cells must be cleared before anything is claimed; otherwise this
						// clearing would wipe the target's new cells at (ox, oy) in a swap.
						for ( int i=ox ; i <= ox + ow - 1 ; i++ ) {
							for ( int j=oy ; j<= oy + oh - 1 ; j++) {
								checkList[j][i] = false;
							}
						}
						
						// The old key is removed first so a swapped target can take the same key
						// below. Example: dragging the widget at column 0 row 3 onto the one at
						// column 1 row 4 removes widget_3-0, rekeys the target from widget_4-1 to
						// widget_3-0, and stores the dragged one as widget_4-1.
						String key = "widget_" + oy + "-" + ox;
						widgets.remove(key);
					}

					// consider case 2 here
					if ( resCheck.thisCase == CheckResult.CASE_2 && resCheck.target != null) {
						WidgetView vTarget = (WidgetView) resCheck.target;

						LayoutItem layoutItemTarget = vTarget.getLayoutItem();
						
						int tx = layoutItemTarget.getPositionX();
						int ty = layoutItemTarget.getPositionY();
						int tw = layoutItemTarget.getWidth();
						int th = layoutItemTarget.getHeight();
						
						{
							// move vTarget to the original location (ox, oy) of the dragged item
			                FrameLayout.LayoutParams llpDrop = (FrameLayout.LayoutParams)vTarget.getLayoutParams();
			                // tLayout is reused here for the target's new pixel origin, which
			                // setPosition also reads below.
			                tLayout = convertRelativeToRealPosition(new Point(ox, oy));
			                llpDrop.setMargins(tLayout.x, tLayout.y, 0, 0);
			                vTarget.setLayoutParams(llpDrop);
						}
						
						
						// clear status for the old location of the vTarget
						for ( int i=tx ; i <= tx + tw - 1 ; i++ ) {
							for ( int j=ty ; j<= ty + th - 1 ; j++) {
								checkList[j][i] = false;
							}
						}
						
						// set status for the new location of vTarget
						for ( int i=ox ; i <= ox + tw - 1 ; i++ ) {
							for ( int j=oy ; j<= oy + th - 1 ; j++) {
								checkList[j][i] = true;
							}
						}
						
						// The target gets a new LayoutItem with the same type, channel and size at
						// (ox, oy).
						vTarget.setLayoutItem(new LayoutItem(layoutItemTarget.getWidgetType(), layoutItemTarget.getChannelName(), ox, oy, tw, th));
						
						WidgetLayout wlTarget = vTarget.getWidgetLayout();	
						wlTarget.setPosition(tLayout.x, tLayout.y);
						vTarget.setWidgetLayout(wlTarget);
						
						// modify element in widgets array - first remove the vTarget with old position, then add the vTarget with new pos
						String PREV_TAG = "widget_" + ty + "-" + tx;
						widgets.remove(PREV_TAG);
						
						String NEXT_TAG = "widget_" + oy + "-" + ox;
						widgets.put(NEXT_TAG, vTarget);
					}
					
					
					// place vDragView to new position
					for ( int i=posLT.x ; i <= posLT.x + ow - 1 ; i++ ) {
						for ( int j=posLT.y ; j<= posLT.y + oh - 1 ; j++) {
							checkList[j][i] = true;
						}
					}

					// The grid position in the LayoutItem, the pixel position in the WidgetLayout
					// and the map key must all move together; saveLayout later reads the
					// LayoutItem.
					vDropView.setLayoutItem(new LayoutItem(layoutItemDrag.getWidgetType(), layoutItemDrag.getChannelName(), posLT.x, posLT.y, layoutItemDrag.getWidth(), layoutItemDrag
							.getHeight()));
					
					WidgetLayout wlDrag = vDropView.getWidgetLayout();

					tLayout = convertRelativeToRealPosition(new Point(posLT.x, posLT.y));
					wlDrag.setPosition(tLayout.x, tLayout.y);
					vDropView.setWidgetLayout(wlDrag);
					
					// modify element in widgets array - add vDragView
					String key = "widget_" + posLT.y + "-" + posLT.x;
					widgets.put(key, vDropView);

				} else {
					Log.d(TAG, "Location is illegal !");
					fakeDragView.setVisibility(View.GONE);
				}

				// The preview is hidden after every drop, valid or not.
				fakeDragView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Decides whether dragV may be dropped with its top-left cell at pos. The footprint must fit
	 * the grid. In CASE_1, every covered cell must be free or belong to dragV or the found target.
	 * In CASE_2, the widget at pos must lie within the footprint, and every occupied footprint
	 * cell must belong to it. Example: on the 2 by 7 grid, a 2x3 gauge fits only at column 0, rows
	 * 0 to 4.
	 */
	public CheckResult checkValid(View dragV, Point pos) {
		
		WidgetView dragView = (WidgetView)dragV;

		LayoutItem layoutItemDrag = dragView.getLayoutItem();

		int w1 = layoutItemDrag.getWidth();
		int h1 = layoutItemDrag.getHeight();

		int x1 = pos.x;
		int y1 = pos.y;

		WidgetView target = findTarget(pos);

		boolean res = true;
		int thisCase = CheckResult.CASE_OTHER;
		
		// Bounds are checked first because the loops below index checkList directly.
		if ( x1 + w1 - 1 < GRID_SYSTEM.x &&
				y1 + h1 - 1 < GRID_SYSTEM.y ) {

			if ( ! checkList[y1][x1] ||
					( checkList[y1][x1] && target == dragView)) {

				thisCase = CheckResult.CASE_1;

				for ( int i=x1 ; i <= x1 + w1 - 1 ; i++ ) {
					Log.d(TAG, "From " + x1 + " to " + (x1 + w1 - 1));
					for ( int j=y1 ; j<= y1 + h1 - 1 ; j++) {
						Log.d(TAG, "From " + y1 + " to " + (y1 + h1 - 1));
						// The dragged widget's own cells count as free because it leaves them on
						// drop.
						if ( checkList[j][i] && ! belongTo(dragView, new Point(i, j)) && ! belongTo(target, new Point(i, j)) ) {
							res = false; 
							break;
						}
					}
					
					if ( res == false ) break;
				}
			}
			else
			{
				if ( target != null ) {
					
					thisCase = CheckResult.CASE_2;
					
					// drop on a element with same size
					
					LayoutItem layoutItemTarget = target.getLayoutItem();
	
					int x2 = layoutItemTarget.getPositionX();
					int y2 = layoutItemTarget.getPositionY();
					int w2 = layoutItemTarget.getWidth();
					int h2 = layoutItemTarget.getHeight();
	
					// The target covers pos and must start no earlier than pos, so its top-left
					// equals pos; the loop below therefore scans the footprint from pos.
					if ( x1 <= x2 && x2 + w2 <= x1 + w1 &&
							y1 <= y2 && y2 + h2 <= y1 + h1 ) {
						for ( int i=x2 ; i <= x2 + w1 - 1 ; i++ ) {
							
							for ( int j=y2 ; j<= y2 + h1 - 1 ; j++) {
								if ( checkList[j][i] && ! belongTo(target, new Point(i, j)) ) {
									res = false; 
									break;
								}
							}
							
							if ( res == false ) break;
						}
					} else {
						res = false;
					}
				} else {
					// false
					res = false;
				}
			}
		} else res = false;
		
		return new CheckResult(res, thisCase, target);
	}
	
    /**
     * Loads the layout named in the app's private preferences. With no stored name, it saves the
     * default layout and stores its name; if reading or saving throws, the default layout is used
     * in memory. The drag controller is created here so onCreateView can attach it to the drag
     * layer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lpFactory = new LayoutPersistenceFactory(getActivity());
        lp = lpFactory.defaultLayoutPersistence();

        // load current layout from preference
        final SharedPreferences mPreferences = getActivity().getSharedPreferences(
            getString(R.string.app_name),
            Context.MODE_PRIVATE
        );

        String currentLayoutName = mPreferences.getString(
            getString(R.string.current_layout),
            ""
        );

        try {

            if (currentLayoutName.length() > 0) {
                currentLayout = lp.retrieveLayout(currentLayoutName);
            } else {
                currentLayout = getDefaultLayout();
                lp.saveLayout(currentLayout);

                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(getString(R.string.current_layout), currentLayout.getName());
                editor.commit();
            }

        } catch (PersistenceException e) {
            e.printStackTrace();
            // The stored layout cannot be read, so the dashboard shows the default one.
            currentLayout = getDefaultLayout();
        }
        
		mDragController = new DragController(getActivity());
		mDragController.setMessageTransfer(mMessageTransfer);
    }
    
    /**
     * Returns the first widget, in map iteration order, whose cell rectangle covers pos, or null
     * when none does.
     */
    private WidgetView findTarget(Point pos) {
    	Iterator<Map.Entry<String, WidgetView>> itr = widgets.entrySet().iterator();
    	
    	WidgetView vTarget = null;
    	
    	while ( itr.hasNext() ) {
    		WidgetView item = itr.next().getValue();
    		LayoutItem layoutItem = item.getLayoutItem();
    		
    		if ( layoutItem.getPositionX() <= pos.x && pos.x <= layoutItem.getPositionX() + layoutItem.getWidth() - 1 &&
    				layoutItem.getPositionY() <= pos.y && pos.y <= layoutItem.getPositionY() + layoutItem.getHeight() - 1 ) {
    			vTarget = item;
    			break;
    		}
    	}
    	
    	return vTarget;
    }
    
    /**
     * True when pos lies inside target's cell rectangle. A null target contains nothing, so
     * checkValid can pass a missing target.
     */
    private boolean belongTo(WidgetView target, Point pos) {
    	if ( target != null ) {
    		LayoutItem layoutItem = target.getLayoutItem();
    		
    		if ( layoutItem.getPositionX() <= pos.x && pos.x <= layoutItem.getPositionX() + layoutItem.getWidth() - 1 &&
    				layoutItem.getPositionY() <= pos.y && pos.y <= layoutItem.getPositionY() + layoutItem.getHeight() - 1 ) {
    			return true;
    		}    		
    	} 
    	
    	return false;
    }

    /**
     * Relies on container already being measured, since both wContainer's size and the cell size
     * in inflateWidget come from its measured width and height.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	
        View mainView = inflater.inflate(R.layout.widget_container, null);
        
        mContainer = container;

        final SharedPreferences mPreferences = getActivity().getSharedPreferences(
            getString(R.string.app_name),
            Context.MODE_PRIVATE
        );
        // Theme name comes from preferences, defaulting to light_theme.
        currentTheme = ThemeXMLParser.getThemeFrom(
            mPreferences.getString(
                getString(R.string.key_theme),
                "light_theme"
            ),
            getActivity()
        );

        mDragLayer = (DragLayer) mainView.findViewById(R.id.drag_layer);
        mDragLayer.setDragController(mDragController);
        
    	fakeDragView = mainView.findViewById(R.id.fake_dragview);
        wContainer = (FrameLayout) mainView.findViewById(R.id.container);
        // Long-pressing empty space opens the context menu for the container itself, which
        // onCreateContextMenu recognises by its id.
        wContainer.setOnCreateContextMenuListener(this);
        
        wContainer.setLayoutParams(new FrameLayout.LayoutParams(container.getMeasuredWidth(), container.getMeasuredHeight()));
        
        mContainer.setBackgroundColor(currentTheme.backgroundColor);

        // Also rebuilds GRID_SYSTEM, cellW, cellH and checkList, so every grid method depends on
        // this call.
        widgets = inflateWidget(currentLayout, container, currentTheme);

        // add the widgets to the container
        Iterator<String> itrKeys = widgets.keySet().iterator();
        while (itrKeys.hasNext()) {
            View item = widgets.get(itrKeys.next());

            // Context menu listeners for loaded widgets are attached here; inflateWidget sets only
            // the click, long-click and touch listeners.
            item.setOnCreateContextMenuListener(this);
            wContainer.addView(item);
        }

        // Inflates with the action bar's themed context.
        LayoutInflater mInflater = (LayoutInflater)getSherlockActivity().getSupportActionBar().getThemedContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customActionBarView = mInflater.inflate(R.layout.actionbar_custom_view_done, null);
		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(
			new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	// Done
			    	mDragNDropMode = false;
			    	editModeSelected(false);
			    }
			}
		);

        // A freshly built dashboard starts with no unsaved edits.
        isEdited = false;
        return mainView;
    }

    /**
     * Entering edit mode shows only the custom Done view, hiding title and home through the option
     * mask, and makes the background light grey. Leaving restores title, home and up, hides the
     * custom view and restores the theme background. The delegate disables its menu items while
     * editing; callers set mDragNDropMode themselves.
     */
    public void editModeSelected(boolean editMode) {
		
		ActionBar ab = getSherlockActivity().getSupportActionBar();
		
		if ( editMode) {
			ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
			
			mContainer.setBackgroundColor(Color.LTGRAY);
			ab.setCustomView(customActionBarView, lp1);
		} else {
			mContainer.setBackgroundColor(currentTheme.backgroundColor);
			
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
		}

		delegateActivity.setMenuItemsEnabled(!editMode);
    }
    
	/**
	 * In edit mode a tap shows a hint to drag instead; outside edit mode taps do nothing here.
	 */
	@Override
	public void onClick(View v) {

		if ( mDragNDropMode ) {
			Toast.makeText(getActivity(), getString(R.string.msg_drag_widget), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Always consumes the long click. Outside edit mode it opens the context menu for the pressed
	 * view; in edit mode the touch listener starts drags instead.
	 */
	@Override
	public boolean onLongClick(View v) {

		if ( ! mDragNDropMode ) {
			getActivity().openContextMenu(v);		
		}
		
		return true;
	}

	/**
	 * Only ACTION_DOWN in edit mode is consumed, and it starts the drag; other events return false
	 * so normal click and long-click handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {

		boolean handledHere = false;

		if ( mDragNDropMode ) {
			final int action = ev.getAction();
			if ( action == MotionEvent.ACTION_DOWN ) {
				handledHere = startDrag(v);
			}
		}

		return handledHere;
	}


	/**
	 * Passes the same view as both the source and the drag-target argument; always returns true.
	 */
	public boolean startDrag(View v) {
		View vDragTarget = v;

		mDragController.startDrag(v, mDragLayer, vDragTarget, DragController.DRAG_ACTION_MOVE);

		return true;
	}



	/**
	 * The view the last context menu was opened for; delete, channel, add and onActivityResult act
	 * on it after the menu or the launched activity returns.
	 */
	View selectedViewOnContext = null;
	
	/**
	 * Android calls a view's listener and then its parents' listeners for the same menu, so a
	 * widget's long press also reaches the container's listener. The hasVisibleItems check lets
	 * only the first listener fill the menu and record selectedViewOnContext. On the container the
	 * widget actions are removed; on a widget, add is removed. In edit mode the menu stays empty.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		boolean bDisplayMenu = menu.hasVisibleItems();
		if ( ! bDisplayMenu ) {
			selectedViewOnContext = v;
			
			if ( ! mDragNDropMode ) {
				getActivity().getMenuInflater().inflate(R.menu.editor_menu, menu);
				
				View currentWidget = selectedViewOnContext;
				int nId = currentWidget.getId();
				if ( nId == R.id.container ) {
					menu.removeItem(R.id.channel);
					menu.removeItem(R.id.delete);
					menu.removeItem(R.id.edit);
				}
				else {
					menu.removeItem(R.id.add);
				}
			}
		}
	}

	/**
	 * Edit, delete, save and save-as act at once. The other items launch OptionsActivity with a
	 * request code that onActivityResult routes: 0 theme, 1 channel, 2 gauge choice, 3 layout
	 * load.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case R.id.edit:

			mDragNDropMode = true;
			editModeSelected(true);

        	return true;

        case R.id.delete: 
        	// Deleting frees the widget's map key and every cell it covered, so later adds can
        	// reuse the space.
        	isEdited = true;
        	
        	if ( selectedViewOnContext != null ) {
        		WidgetView currentWidget = (WidgetView)selectedViewOnContext;
        		
        		LayoutItem currentLayoutItem = currentWidget.getLayoutItem();
        		int w = currentLayoutItem.getWidth();
        		int h = currentLayoutItem.getHeight();
        		
        		int yStart = currentLayoutItem.getPositionY();
        		int xStart = currentLayoutItem.getPositionX();
        		
        		// remove widget
	        	wContainer.removeView(currentWidget);
	        	String key = "widget_" + yStart + "-" + xStart;
	        	widgets.remove(key);

        		// update checkList
				for ( int i=0 ; i<h ; i++ ) {
					for ( int j=0 ; j<w ; j++ ) {
						int y = yStart + i;
						int x = xStart + j;
						
						checkList[y][x] = false;
					}
				}

        	}
        	
        	return true;

        case R.id.channel:
            Intent selectChannelIntent = new Intent(
                getActivity(),
                OptionsActivity.class
            );
            selectChannelIntent.putExtra("requestCode", 1);
            startActivityForResult(selectChannelIntent, 1);
            return true;

        case R.id.add:
            Intent selectGaugeIntent = new Intent(
                getActivity(),
                OptionsActivity.class
            );

            View currentWidget = selectedViewOnContext;
            int nId = currentWidget.getId();
            // Free space is measured only when add was chosen on empty space; bestLT from this
            // search is also where addGaugeStep1 later places the gauge.
            if (nId == R.id.container) {
            	// on empty space on screen
            	
                // add place holder for selectedView
                findLargeRect();
                Log.d("findLargeRect()", "Best LT - X:" + bestLT.x + ", Y:" + bestLT.y);
                Log.d("findLargeRect()", "Best RB - X:" + bestRB.x + ", Y:" + bestRB.y);

                // check radio 1x2
                if ((bestRB.x - bestLT.x + 1 >= 1) && (bestRB.y - bestLT.y + 1 >= 2)) {
                    selectGaugeIntent.putExtra("valid_1x2", true);
                }

                // check radio 2x3
                if ((bestRB.x - bestLT.x + 1 >= 2) && (bestRB.y - bestLT.y + 1 >= 3)) {
                    selectGaugeIntent.putExtra("valid_2x3", true);
                }
                
            }

            selectGaugeIntent.putExtra("requestCode", 2);
            startActivityForResult(selectGaugeIntent, 2);
            return true;

        case R.id.save:

            // Save asks for a name when the current layout still has the default name; otherwise
            // it overwrites the layout stored under the current name.
            if (currentLayout.getName().equals(getDefaultLayout().getName())) {
            	saveLayout(true);
            }
            else {
            	saveLayout(false);
            }
            return true;

        case R.id.saveAs:

            saveLayout(true);
            return true;

        case R.id.theme:
            Intent themeIntent = new Intent(
                getActivity(),
                OptionsActivity.class
            );

            themeIntent.putExtra("requestCode", 0);
            startActivityForResult(themeIntent, 0);
            return true;

        case R.id.load:
            Intent loadIntent = new Intent(
                getActivity(),
                OptionsActivity.class
            );

            loadIntent.putExtra("requestCode", 3);
            startActivityForResult(loadIntent, 3);
            return true;
	    }
		
		return super.onContextItemSelected(item);
	}


	// variables to track bounding box
	private Point bestLT = new Point(0, 0), bestRB = new Point(-1, -1);

	/**
	 * Checks every pair of top-left and bottom-right cells for the largest all-free rectangle and
	 * stores it in bestLT and bestRB. On equal area, a rectangle taller than it is wide replaces
	 * the best, so 1x2 wins over 2x1. With no free cell, bestRB stays (-1, -1) and the area is 0.
	 */
	private void findLargeRect() {
		bestLT.set(0, 0);
		bestRB.set(-1, -1);

		Point lt = new Point();
		Point rb = new Point();

		// search
		for (lt.x = 0; lt.x < GRID_SYSTEM.x; ++lt.x)
			for (lt.y = 0; lt.y < GRID_SYSTEM.y; ++lt.y)
				for (rb.x = lt.x; rb.x < GRID_SYSTEM.x; ++rb.x)
					for (rb.y = lt.y; rb.y < GRID_SYSTEM.y; ++rb.y) {
						// Operator precedence groups this as (larger area, or equal area and
						// taller than wide) and all cells free.
						if ((area(lt, rb) > area(bestLT, bestRB) || area(lt, rb) == area(bestLT, bestRB) && rb.y - lt.y > rb.x - lt.x) && all_falses(lt, rb)) {
							bestLT.set(lt.x, lt.y);
							bestRB.set(rb.x, rb.y);
						}
					}

	}

	/**
	 * Inverted corners count as area 0, which is how the initial empty best (0,0)-(-1,-1)
	 * compares.
	 */
	private int area(Point lt, Point rb) {
		if (lt.x > rb.x || lt.y > rb.y)
			return 0;

		return (rb.x - lt.x + 1) * (rb.y - lt.y + 1);
	}

	/**
	 * True when no cell in the inclusive rectangle is occupied; stops at the first occupied cell.
	 */
	private boolean all_falses(Point lt, Point rb) {
		for (int y = lt.y; y <= rb.y; ++y) {
			for (int x = lt.x; x <= rb.x; ++x) {
				if (checkList[y][x]) {
					return false;
				}
			}
		}
		return true;
	}
    
    /**
     * Routes results by request code and reads the chosen value from the result extra; results
     * without data are ignored, and resultCode plays no part.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (data != null) {
        	
            final SharedPreferences mPreferences = getActivity()
                .getSharedPreferences(
                    getString(R.string.app_name),
                    Context.MODE_PRIVATE
                );
            final SharedPreferences.Editor mEditor = mPreferences.edit();
            String strResult = data.getStringExtra("result");

            switch (requestCode) {
            case 0: // return from change theme
                mEditor.putString(getString(R.string.key_theme), strResult);
                mEditor.commit();


                // The new theme is stored first, then applied to every widget and to the container
                // background without rebuilding any views.
                currentTheme = ThemeXMLParser.getThemeFrom(strResult, getActivity());
                
                // update theme
                Iterator<String> itrKeys = widgets.keySet().iterator();
                while (itrKeys.hasNext()) {
                	WidgetView item = widgets.get(itrKeys.next());
                	item.setTheme(currentTheme);
                	item.invalidate();
                }
                mContainer.setBackgroundColor(currentTheme.backgroundColor);

                break;
                
            case 1: // return from change channel
            	
            	changeChannel(selectedViewOnContext, strResult);
            	
            	isEdited = true;
            	
                break;

            case 2: // return from add gauge (step 1 - gauge selection and size)

                View currentWidget = selectedViewOnContext;
                int nId = currentWidget.getId();

                // Gauges are added only when the menu was opened on empty space; if it was opened
                // on a widget, a message is shown instead.
                if (nId == R.id.container) {
                    // continue with the selected gauge type
                    String gaugeName = strResult;

                    addGaugeStep1(gaugeName);
                    
                    isEdited = true;
                }
                else {
                	Toast.makeText(getActivity(), getString(R.string.msg_dup_channel_2), Toast.LENGTH_LONG).show();
                }

                break;

            case 3: // return from load layout
            	
                try {
                    // The loaded layout replaces currentLayout and becomes the stored current
                    // name, and the delegate is then asked to refresh; this method does not
                    // rebuild widgets or checkList itself.
                    currentLayout = lp.retrieveLayout(strResult);

                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString(getString(R.string.current_layout), currentLayout.getName());
                    editor.commit();

                    delegateActivity.refreshDashBoard();
                    
                } catch (PersistenceException e) {
                    e.printStackTrace();
                }
                break;

            case 4: // return from add gauge (step 2 - channel selection)
            	
            	String channelName = strResult;
            	
            	// Any exception while creating the gauge is reported with a toast.
            	try {
					addGaugeStep2(channelName);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Could not add the gauge.", Toast.LENGTH_LONG).show();
				}
            	
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Rebinds the widget from the last context menu to the channel with the given name, keeping
     * its type, grid position and size. The map entry is removed and put back under the same key.
     * The tag is reset so the handler routes the new channel's values, and the display shows a
     * placeholder until data arrives.
     */
    private void changeChannel(View view, String newChannelName) {
    	
    	WidgetView currentWidget = (WidgetView)selectedViewOnContext;
    	
        List<Channel> channels = cr.listAllChannels();
		Channel channel = null;
        
        for (Channel c : channels) {
            if(newChannelName.equals(c.getName())) {
            	channel = c;
            	break;
            }
        }
        
        ChannelDescriptor cd = cr.validateMeta(channel);		
		
    	// replace Channel of currentWidget
    	LayoutItem oldLI = currentWidget.getLayoutItem();
    	
    	String key = "widget_" + oldLI.getPositionY() + "-" + oldLI.getPositionX(); 
    	widgets.remove(key);
    	
    	LayoutItem newLI = new LayoutItem(oldLI.getWidgetType(), newChannelName, oldLI.getPositionX(), oldLI.getPositionY(), oldLI.getWidth(), oldLI.getHeight());
    	currentWidget.setLayoutItem(newLI);
    	
    	currentWidget.setChannelDescriptor(cd);
		
		currentWidget.setTag(channel.getName());
		currentWidget.setValue("--");
		
		currentWidget.setGridPos(oldLI.getPositionX(), oldLI.getPositionY());
		widgets.put(key, currentWidget);
    }
    
    /**
     * Type name and grid rectangle of a gauge being added, set by addGaugeStep1 and read by
     * addGaugeStep2 across two activity results.
     */
    private String addGaugeTypeName = ""; 
    private int addGaugeX;
    private int addGaugeY;
    private int addGaugeW;
    private int addGaugeH;
    /**
     * Maps the chosen name to a size (1x1 by default, 1x2 or 2x3 for the radial choices), takes
     * bestLT as the position, and asks for a channel with request code 4. findLargeRect must have
     * run first, which the add menu item does.
     */
    private void addGaugeStep1(String gaugeName) {
    	
    	addGaugeTypeName = gaugeName;
    	
    	addGaugeW = 1;
    	addGaugeH = 1;
    	
        if (gaugeName.equals(getResources().getString(R.string.radial_gauge_1x2))) {
            addGaugeW = 1;
            addGaugeH = 2;
        }
        else if (gaugeName.equals(getResources().getString(R.string.radial_gauge_2x3))) {
            addGaugeW = 2;
            addGaugeH = 3;
        }
        
        addGaugeX = bestLT.x;
        addGaugeY = bestLT.y;

        Intent selectChannelsIntent = new Intent(
            getActivity(),
            OptionsActivity.class
        );

        selectChannelsIntent.putExtra("requestCode", 4);
        startActivityForResult(selectChannelsIntent, 4);
    }
    
    /**
     * Looks up the channel and its descriptor by name, then builds a digital or radial widget at
     * the stored position, wires listeners, tag and key, adds it to the container and marks its
     * cells. Non-digital gauges need a descriptor with a positive integer range; for example, min
     * 0 and max 0.5 gives 0 - 0 = 0 and is rejected with a message.
     */
    private void addGaugeStep2(String channelName) {
    	Theme theme = currentTheme;
        WidgetView widget = null;
        
        Channel channel = null;
        ChannelDescriptor cd = null;
        List<Channel> channels = cr.listAllChannels();

        for (Channel c : channels) {
        	// A fresh Channel built from each listed name and id is validated until the name
        	// matches.
        	Channel tempChannel = new Channel(c.getName(),c.getId());
    		ChannelDescriptor tempDescriptor = cr.validateMeta(tempChannel);
    		
            if(tempChannel.getName().equals(channelName)) {
            	channel = tempChannel;
            	cd = tempDescriptor;
            	break;
            }
        }
		
        if (!(addGaugeTypeName.equals(getResources().getString(R.string.digital_gauge))) && (cd == null || cd.getMaxValue().intValue() - cd.getMinValue().intValue() <= 0)) {
			Toast.makeText(getActivity(), getString(R.string.msg_widget_minmax_error), Toast.LENGTH_SHORT).show();
		}
		else {
			LayoutItem newLayoutItem = null;

			if (addGaugeTypeName.equals(getResources().getString(R.string.digital_gauge))) {
	        	// Sizes are fixed per type here and match those set in addGaugeStep1.
	        	newLayoutItem = new LayoutItem(Widget.DIGITAL_GAUGE, channelName, addGaugeX, addGaugeY, 1, 1);
	        	
	            WidgetLayout widgetLayout = convertLayoutItem2WidgetLayout(newLayoutItem);
	        	
	        	widget = new DigitalWidget(getActivity(), cd, widgetLayout, newLayoutItem, theme);
	        }
	        else if (addGaugeTypeName.equals(getResources().getString(R.string.radial_gauge_1x2))) {
	        	newLayoutItem = new LayoutItem(Widget.RADIAL_GAUGE, channelName, addGaugeX, addGaugeY, 1, 2);
	        	
	            WidgetLayout widgetLayout = convertLayoutItem2WidgetLayout(newLayoutItem);
	        	
	        	widget = new RadialWidget(getActivity(), cd, widgetLayout, newLayoutItem, theme);
	        }
	        else if (addGaugeTypeName.equals(getResources().getString(R.string.radial_gauge_2x3))) {
	        	newLayoutItem = new LayoutItem(Widget.RADIAL_GAUGE, channelName, addGaugeX, addGaugeY, 2, 3);
	        	
	            WidgetLayout widgetLayout = convertLayoutItem2WidgetLayout(newLayoutItem);
	        	
	        	widget = new RadialWidget(getActivity(), cd, widgetLayout, newLayoutItem, theme);
	        }
	        
			widget.setOnClickListener(this);
			widget.setOnLongClickListener(this);
			widget.setOnTouchListener(this);
			widget.setOnCreateContextMenuListener(this);
			
			// The handler matches incoming channel names against this tag.
			widget.setTag(channel.getName());
			widget.setValue("--");
			
	        String key = "widget_" + addGaugeY + "-" + addGaugeX;
	        widget.setGridPos(addGaugeX, addGaugeY);
			widgets.put(key, widget);

	        wContainer.addView(widget);
			
	        if (newLayoutItem != null) {
	        	int x = newLayoutItem.getPositionX();
	        	int y = newLayoutItem.getPositionY();
	        	int w = newLayoutItem.getWidth();
	        	int h = newLayoutItem.getHeight();
	        	
				for ( int i=x ; i <= x + w - 1 ; i++ ) {
					for ( int j=y ; j<= y + h - 1 ; j++) {
						checkList[j][i] = true;
					}
				}
	        }
	        
	        // enter edit mode if the free bounding rect is larger than the added gauge
	        if ( bestRB.x - bestLT.x + 1 > addGaugeW || bestRB.y - bestLT.y + 1 > addGaugeH ) {
				mDragNDropMode = true;
				editModeSelected(true);
	        }
		}
    }
    
    /**
     * Container padding in pixels, also subtracted when drag coordinates are turned back into
     * cells.
     */
    private final int DEFAULT_PADDING = 10;
    /**
     * Gap in pixels between widgets; each widget loses half of it from its width and height.
     */
    private final int COMMON_PADDING = 4;
    
    /**
     * Sets up the grid and builds one widget per LayoutItem, keyed by its top-left cell. A widget
     * is built even when its channel descriptor is null, which is only logged.
     */
    private HashMap<String, WidgetView> inflateWidget(Layout layout, ViewGroup container, Theme theme) {

        HashMap<String, WidgetView> result = new HashMap<String, WidgetView>();
        
        int padding = DEFAULT_PADDING;

        container.setPadding(padding, padding, padding, padding);

        final int width = container.getMeasuredWidth() - padding * 2;
        final int height = container.getMeasuredHeight() - padding * 2;
        
        // The grid is always 2 columns by 7 rows, whatever the layout holds.
        GRID_SYSTEM.x = 2;
        GRID_SYSTEM.y = 7;

        // Integer division happens before the float store, so cell sizes are whole pixels: a
        // measured height of 1180 leaves 1160, and 1160 / 7 gives 165, not 165.7.
        cellW = width / GRID_SYSTEM.x;
        cellH = height / GRID_SYSTEM.y;
        
        // create checkList Array
        checkList = new boolean[GRID_SYSTEM.y][GRID_SYSTEM.x];
        
        // init checkList data
        for ( int i=0 ; i<GRID_SYSTEM.x ; i++ ) {
        	for ( int j=0 ; j<GRID_SYSTEM.y ; j++ ) {
        		checkList[j][i] = false;
        	}
        }

        Iterator<LayoutItem> itrItems = layout.iterator();
        while (itrItems.hasNext()) {
        	LayoutItem item = itrItems.next();
        	// The item's id is narrowed to int for the channel id.
        	Channel c = new Channel(item.getChannelName(), (int) item.getId());
        	
        	ChannelDescriptor cd = cr.validateMeta(c);

        	if ( cd == null )  {
        		Logger.log("Null channel des: " + c.getName());
        	}
        	
        	// update checkList
			for ( int i=0 ; i<item.getHeight() ; i++ ) {
				for ( int j=0 ; j<item.getWidth() ; j++ ) {
					// Stored items must fit the 2 by 7 grid, since their cells are marked
					// directly.
					checkList[item.getPositionY() + i][item.getPositionX() + j] = true;
				}
			}
        	
            WidgetLayout wLayout = convertLayoutItem2WidgetLayout(item);
            
            WidgetView widget = null;

            if (item.getWidgetType() == Widget.RADIAL_GAUGE) {
            	widget = new RadialWidget(getActivity(), cd, wLayout, item, theme);            	
            } else if (item.getWidgetType() == Widget.DIGITAL_GAUGE) {
            	widget = new DigitalWidget(getActivity(), cd, wLayout, item, theme);
            }
            
       		widget.setOnClickListener(this);
       		widget.setOnLongClickListener(this);
       		widget.setOnTouchListener(this);
            widget.setTag(c.getName());
            
        	// Key format widget_<row>-<column>, used by all code that looks up, replaces or
        	// removes widgets.
        	String STORE_KEY = "widget_" + item.getPositionY() + "-" + item.getPositionX();
        	widget.setGridPos(item.getPositionX(), item.getPositionY());
            result.put(STORE_KEY, widget);
        }
        
        return result;
    }

	/**
	 * Converts an item's grid rectangle to pixels, trims half the common padding from width and
	 * height, and shifts x right by the same amount when x is at least the width. With cellW 350,
	 * column 0 gives x 0 and w 348, while column 1 gives x 350, which is at least 348, so x
	 * becomes 352, leaving a 4-pixel gap between columns.
	 */
	private WidgetLayout convertLayoutItem2WidgetLayout(LayoutItem layoutItem) {
        int padding = COMMON_PADDING;
        
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        
        x = (int)(layoutItem.getPositionX() * cellW); 
        y = (int)(layoutItem.getPositionY() * cellH);
        w = (int)(layoutItem.getWidth() * cellW) - (padding / 2);
        h = (int)(layoutItem.getHeight() * cellH) - (padding / 2);
        
        if ( x >= w ) {
        	x += padding / 2;
        }
        
		return new WidgetLayout(x, y, w, h);
	}

	/**
	 * Converts a cell to its pixel top-left, with the same 2-pixel shift as
	 * convertLayoutItem2WidgetLayout for column 1 or higher; e.g. column 1 row 4 with cellW 350
	 * and cellH 165 gives (352, 660).
	 */
	private Point convertRelativeToRealPosition(Point pos) {
        int padding = COMMON_PADDING;
        
        int x = 0;
        int y = 0;
        
        x = (int)(pos.x * cellW); 
        y = (int)(pos.y * cellH);
        
        if ( pos.x >= 1 ) {
        	x += padding / 2;
        }
        
		return new Point(x, y);
	}

	/**
	 * Converts pixels to the nearest cell after removing the container padding, then clamps into
	 * the grid. Example with cellW 350 and cellH 165: x 540 gives 530 / 350 = 1.51, rounded to 2
	 * and clamped to column 1; y 400 gives 390 / 165 = 2.36, which is row 2.
	 */
	private Point convertRealPositionToRelative(Point pos) {
		Point res = new Point();
		
		int x = Math.round((pos.x - DEFAULT_PADDING) / cellW);
		int y = Math.round((pos.y - DEFAULT_PADDING) / cellH);
		
		if ( x < 0 ) x = 0;
		// Clamps to column 1, the last column of the two-column grid.
		if ( x >= GRID_SYSTEM.x ) x = 1;
		if ( y < 0 ) y = 0;
		if ( y >= GRID_SYSTEM.y ) y = GRID_SYSTEM.y - 1;

		res.set(x, y);
		
		return res;
	}

    /**
     * Builds a 2x3 radial gauge over rows 0 to 2 and 1x1 digital gauges over rows 3 to 6, leaving
     * column 1 row 6 free. Channel names are prefixed with the application name, and the save
     * action compares against this layout's name.
     */
    public static Layout getDefaultLayout() {
    	Layout defaultLayout = new Layout("Default Layout");
    	
    	String APP_NAME = com.talvenia.platform.Application.getName();

    	defaultLayout.addLayoutItem(new LayoutItem(Widget.DIGITAL_GAUGE, APP_NAME + ":demoCar:auto.obdii.speed", 0, 3, 1, 1));
    	defaultLayout.addLayoutItem(new LayoutItem(Widget.DIGITAL_GAUGE, APP_NAME + ":demoCar:auto.obdii.temp", 1, 3, 1, 1));
    	defaultLayout.addLayoutItem(new LayoutItem(Widget.DIGITAL_GAUGE, APP_NAME + ":demoCar:auto.obdii.map", 0, 4, 1, 1));
    	defaultLayout.addLayoutItem(new LayoutItem(Widget.DIGITAL_GAUGE, APP_NAME + ":demoCar:device.acc", 1, 4, 1, 1));
    	defaultLayout.addLayoutItem(new LayoutItem(Widget.DIGITAL_GAUGE, APP_NAME + ":demoCar:auto.obdii.advance", 0, 5, 1, 1));
    	defaultLayout.addLayoutItem(new LayoutItem(Widget.DIGITAL_GAUGE, APP_NAME + ":demoCar:auto.obdii.tps", 1, 5, 1, 1));
    	defaultLayout.addLayoutItem(new LayoutItem(Widget.DIGITAL_GAUGE, APP_NAME + ":demoCar:auto.obdii.fuel pressure (diesel)", 0, 6, 1, 1));
    	defaultLayout.addLayoutItem(new LayoutItem(Widget.RADIAL_GAUGE, APP_NAME + ":demoCar:auto.obdii.rpm", 0, 0, 2, 3));

    	return defaultLayout;
    }

    /**
     * With saveAsOn, a dialog asks for a name; an empty name does nothing, and on success the name
     * becomes the stored current layout. Otherwise the layout is saved under the current name. A
     * successful save clears isEdited and shows a message in both paths.
     */
    private void saveLayout(boolean saveAsOn) {
    	if (saveAsOn) {
    		AlertDialog.Builder dialogSaveAs = new AlertDialog.Builder(getActivity());

    		//set properties for the dialog
    		dialogSaveAs.setTitle(getString(R.string.menu_save_as));
    		dialogSaveAs.setMessage(getString(R.string.msg_save_as));
    		final EditText input = new EditText(getActivity());
    		dialogSaveAs.setView(input);

    		// Set up the buttons
    		dialogSaveAs.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    				String value = input.getText().toString();
    				if (value.length() > 0) {
    					if ( saveLayout(value) ) {
    						
    						final SharedPreferences mPreferences = getActivity()
    						.getSharedPreferences(
						        getString(R.string.app_name),
						        Context.MODE_PRIVATE
						    );

    						SharedPreferences.Editor editor = mPreferences.edit();
    						editor.putString(getString(R.string.current_layout), currentLayout.getName());
    						editor.commit();
    						
    						isEdited = false;
		    	            Toast.makeText(getActivity(), getString(R.string.msg_layout_saved), Toast.LENGTH_LONG).show();
    					}
    				}
    			}
    		});

    		dialogSaveAs.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    				// Canceled.
    			}
    		});

    		dialogSaveAs.show();
    	}
    	else {
    		if (saveLayout(currentLayout.getName())) {
    			isEdited = false;
	            Toast.makeText(getActivity(), getString(R.string.msg_layout_saved), Toast.LENGTH_LONG).show();
    		}
    	}
    }
    
    /**
     * Rebuilds currentLayout under the given name from the live widgets, then replaces any stored
     * layout with that name. currentLayout is replaced before persisting, so it holds the new name
     * even if saving throws. Returns the persistence result, or false on PersistenceException.
     */
    public boolean saveLayout(String name) {

		try {
			
			currentLayout = new Layout(name);
			
			Iterator<String> itrKeys = widgets.keySet().iterator();
            while (itrKeys.hasNext()) {
            	WidgetView item = widgets.get(itrKeys.next());
            	// The display name is used only for the debug log.
            	String itemName = item.getDescriptor() == null ? item.getLayoutItem().getChannelName() : item.getDescriptor().getDisplayName().toString();
            	
            	String x;
            	String y;
            	
            	x = Integer.toString(item.getLayoutItem().getPositionX());
            	y = Integer.toString(item.getLayoutItem().getPositionY());
            	
        		Log.d("Layout Item " + itemName, "(" + x + ", " + y + ")");
        		
            	item.getLayoutItem().setId(-1L);
            	currentLayout.addLayoutItem(item.getLayoutItem());
            }

            // store to layout with name A
            lp.deleteLayout(currentLayout.getName());
            return lp.saveLayout(currentLayout);

        } catch (PersistenceException e) {
            e.printStackTrace();
        }
		
		return false;
    }
    
    /**
     * Must be called before edit mode toggles or a layout is loaded, since both call the delegate.
     */
    public void setDelegateActivity(DashBoardCallback delegateActivity) {
        this.delegateActivity = delegateActivity;
    }

    /*
     * Interface for callback
     * */

    public interface DashBoardCallback {
        /**
         * Called after a layout is loaded.
         */
        void refreshDashBoard();
        /**
         * Called with false when edit mode starts and true when it ends.
         */
        void setMenuItemsEnabled(boolean enable);
    }
}
