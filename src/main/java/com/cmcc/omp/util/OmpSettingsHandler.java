/*
 * A SAX handler that collects one Hashtable per setting element, in document order. Each table
 * maps the name of a child element to that element's trimmed text.
 */
package com.cmcc.omp.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/*解析OmpClientSettings.xml，每个setting元素为一条配置(元素名->值)*/
public class OmpSettingsHandler extends DefaultHandler {
	private List<Hashtable<String, String>> settingsList = new ArrayList<Hashtable<String, String>>();
	private Hashtable<String, String> setting;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("setting")) {
			setting = new Hashtable<String, String>();
			settingsList.add(setting);
		}
		// Text is reset at every start tag, so a child's value holds only the text read since its
		// own start tag.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements outside any setting are skipped. If a child name repeats, the last value wins.
		if (qName.equals("setting"))
			setting = null;
		else if (setting != null)
			setting.put(qName, text.toString().trim());
	}

	public List getSettingsList() {
		return settingsList;
	}
}
