package com.talvenia.demo.android.theme;

import android.content.Context;
import android.content.res.Resources;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class ThemeXMLParser {
	/**
	 * Reads a theme from a raw XML resource; the calling context is needed
	 * to look up and open that resource.
	 * 
	 * @param xmlFile
	 *            The name of the XML file containing the theme info
	 * @param context
	 *            The Context of the application
	 * @return A Theme object
	 */
	public static Theme getThemeFrom(String xmlFile, Context context) {
		final Theme theme = new Theme();
		// getIdentifier returns 0 when no raw resource has this name. openRawResource then throws
		// NotFoundException, which is caught below.
		final int id = context.getResources().getIdentifier(xmlFile, "raw", context.getPackageName());

		// Only direct children of a <theme> root are read, and each element name must equal its
		// field name.
		final RootElement root = new RootElement("theme");

		Element common = root.getChild("commonColor");
		common.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The text is parsed as a long so that 8-digit hex fits. For example, FF336699
				// casts to an int with its top byte in the sign bit, which is the bit layout
				// Android uses for ARGB. A "#" prefix or non-hex text throws
				// NumberFormatException, and the catches below do not cover it.
				theme.commonColor = (int) Long.parseLong(body, 16);
			}
		});

		Element background = root.getChild("backgroundColor");
		background.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.backgroundColor = (int) Long.parseLong(body, 16);
			}
		});

		Element pointer = root.getChild("pointerColor");
		pointer.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.pointerColor = (int) Long.parseLong(body, 16);
			}
		});

		Element indicator = root.getChild("indicatorColor");
		indicator.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.indicatorColor = (int) Long.parseLong(body, 16);
			}
		});

		Element defRan = root.getChild("defaultRangeColor");
		defRan.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.defaultRangeColor = (int) Long.parseLong(body, 16);
			}
		});

		Element lowRan = root.getChild("lowRangeColor");
		lowRan.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.lowRangeColor = (int) Long.parseLong(body, 16);
			}
		});

		Element mediumRan = root.getChild("mediumRangeColor");
		mediumRan.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.mediumRangeColor = (int) Long.parseLong(body, 16);
			}
		});

		Element hightRan = root.getChild("hightRangeColor");
		hightRan.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.hightRangeColor = (int) Long.parseLong(body, 16);
			}
		});

		Element valColor = root.getChild("digitalValueColor");
		valColor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.digitalValueColor = (int) Long.parseLong(body, 16);
			}
		});

		Element unitColor = root.getChild("digitalUnitColor");
		unitColor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.digitalUnitColor = (int) Long.parseLong(body, 16);
			}
		});

		Element bgColor = root.getChild("digitalBgColor");
		bgColor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				theme.digitalBgColor = (int) Long.parseLong(body, 16);
			}
		});

		// Listeners fire during this synchronous parse. If parsing fails it is only logged, and
		// the caller gets a Theme with some or all fields left at 0. The stream is closed either way.
		try (InputStream in = context.getResources().openRawResource(id)) {
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return theme;
	}
}
