/*
 * Builds a fixed sample Layout named "Mock Layout" that holds four digital gauges and one radial
 * gauge. Each gauge is bound to an "event.auto.sensors" name and is given four numbers that are
 * passed directly to LayoutItem.
 */
package mock.com.gft.droid.client.layout;

import com.talvenia.droid.client.layout.Layout;
import com.talvenia.droid.client.layout.LayoutItem;

public class MockLayout {

  public static Layout newLayout() {
    Layout l = new Layout("Mock Layout");
    l.addLayoutItem(new LayoutItem(Layout.Widget.DIGITAL_GAUGE, "event.auto.sensors.speed", 0, 0, 1, 1));
    l.addLayoutItem(new LayoutItem(Layout.Widget.DIGITAL_GAUGE, "event.auto.sensors.temp", 1, 0, 1, 1));
    l.addLayoutItem(new LayoutItem(Layout.Widget.DIGITAL_GAUGE, "event.auto.sensors.map", 0, 1, 1, 1));
    l.addLayoutItem(new LayoutItem(Layout.Widget.DIGITAL_GAUGE, "event.auto.sensors.load", 1, 1, 1, 1));
    l.addLayoutItem(new LayoutItem(Layout.Widget.RADIAL_GAUGE, "event.auto.sensors.rpm", 2, 0, 2, 1));
    return l;
  }
}
