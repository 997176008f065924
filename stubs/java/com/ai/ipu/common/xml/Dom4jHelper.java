// Stand-in for ipu-common's Dom4jHelper (the maker's library can't be had): parses XML with dom4j into nested
// maps. An element's map holds NAME_attr -> its attributes and NAME -> the list of its child elements' maps.
package com.ai.ipu.common.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Dom4jHelper {

	private final Element root;

	public Dom4jHelper(InputStream in) throws Exception {
		root = new SAXReader().read(in).getRootElement();
	}

	public HashMap<String, Object> getAll() {
		return toMap(root);
	}

	private static HashMap<String, Object> toMap(Element element) {
		Map<String, String> attrs = new HashMap<>();
		for (Attribute attr : element.attributes()) {
			attrs.put(attr.getName(), attr.getValue());
		}
		List<Map<String, Object>> children = new ArrayList<>();
		for (Element child : element.elements()) {
			children.add(toMap(child));
		}
		HashMap<String, Object> map = new HashMap<>();
		map.put(element.getName() + "_attr", attrs);
		map.put(element.getName(), children);
		return map;
	}
}
