/*
 * Downloads and parses two remote XML feeds into lists of form objects, and lists the names in a
 * local directory. Each parse method first calls disableExternalEntities, then walks the
 * grandchildren of every RoadINFO or ADINFO element. It collects the text of name, name1, url or
 * time nodes into separate lists in document order, then pairs those lists by index into one form
 * per name. A parser, parse or network error prints the stack trace and yields an empty list.
 */
package xml;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class jx_xml {
	// turns off external entity loading where the parser supports it
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// Entity reference nodes are kept in the tree instead of being replaced by their content.
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}

	/**
	 * Returns a raw List of form objects, each with road name, name1 and URL set; the pairing step
	 * expects the url list to be at least as long as the name list.
	 */
	public static List jx_xml() throws UnsupportedEncodingException,
			DOMException {
		DocumentBuilderFactory factory;
		factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder;
		Document doc;
		List list_name = new ArrayList();
		List list_name1 = new ArrayList();
		List list_url = new ArrayList();
		List list_all = new ArrayList();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder
					.parse("http://203.0.113.88/SSLK/roadinfo2.xml");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return list_all;
		} catch (SAXException e) {
			e.printStackTrace();
			return list_all;
		} catch (IOException e) {
			e.printStackTrace();
			return list_all;
		}
		// Merges adjacent text nodes and drops empty ones before the walk reads text content.
		doc.normalize();
		NodeList links = doc.getElementsByTagName("RoadINFO");
		// Three levels: each RoadINFO element, then its child entries, then their children matched
		// by node name; text nodes are visited too, but their name "#text" never matches.
		for (int i = 0; i < links.getLength(); i++) {
			Node employee = links.item(i);
			NodeList employeeInfo = employee.getChildNodes();
			for (int j = 0; j < employeeInfo.getLength(); j++) {
				Node node = employeeInfo.item(j);
				NodeList employeeMeta = node.getChildNodes();
				for (int k = 0; k < employeeMeta.getLength(); k++) {
					if (employeeMeta.item(k).getNodeName().equals("name")) {
						form oaform = new form();
						oaform.setRoad_name(employeeMeta.item(k)
								.getTextContent());
						list_name.add(oaform);

					}
					// A name1 node that is the first child of its parent (k == 0) is not
					// collected.
					if (employeeMeta.item(k).getNodeName().equals("name1")
							&& k > 0) {
						form oaform = new form();
						oaform.setRoad_name1(employeeMeta.item(k)
								.getTextContent());
						list_name1.add(oaform);

					}
					if (employeeMeta.item(k).getNodeName().equals("url")) {
						form oaform = new form();
						oaform.setRoad_url(employeeMeta.item(k).getTextContent());
						list_url.add(oaform);

					}

				}

			}

		}
		// For example, names [A, B, C], urls [a, b, c] and name1 values [x, y] give entries (A, a,
		// fixed label), (B, b, x) and (C, c, y).
		for (int i = 0; i < list_name.size(); i++) {
			form form_all = new form();
			form oaform = (form) list_name.get(i);
			form oaform2 = (form) list_url.get(i);
			// the first entry has no name1 and gets a fixed label, so name1 number i - 1 is entry i's own
			if (i == 0) {
				form_all.setRoad_name1("广而告之");
			} else {
				form oaform3 = (form) list_name1.get(i - 1);
				form_all.setRoad_name1(oaform3.getRoad_name1());
			}
			form_all.setRoad_name(oaform.getRoad_name());
			form_all.setRoad_url(oaform2.getRoad_url());
			list_all.add(form_all);
		}

		return list_all;
	}

	/**
	 * Same download, walk and pairing as jx_xml, but for ADINFO elements collecting name, url and
	 * time; road_name1 is left null on every entry.
	 */
	public static List ad_xml() throws UnsupportedEncodingException,
			DOMException {
		DocumentBuilderFactory factory;
		factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder;
		Document doc;
		List list_name = new ArrayList();
		List list_url = new ArrayList();
		List list_time = new ArrayList();
		List list_all = new ArrayList();
		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse("http://203.0.113.88/SSLK/adinfo1.xml");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return list_all;
		} catch (SAXException e) {
			e.printStackTrace();
			return list_all;
		} catch (IOException e) {
			e.printStackTrace();
			return list_all;
		}
		doc.normalize();
		NodeList links = doc.getElementsByTagName("ADINFO");
		for (int i = 0; i < links.getLength(); i++) {
			Node employee = links.item(i);
			NodeList employeeInfo = employee.getChildNodes();
			for (int j = 0; j < employeeInfo.getLength(); j++) {
				Node node = employeeInfo.item(j);
				NodeList employeeMeta = node.getChildNodes();
				for (int k = 0; k < employeeMeta.getLength(); k++) {
					if (employeeMeta.item(k).getNodeName().equals("name")) {
						form oaform = new form();
						oaform.setRoad_name(employeeMeta.item(k)
								.getTextContent());
						list_name.add(oaform);

					}

					if (employeeMeta.item(k).getNodeName().equals("url")) {
						form oaform = new form();
						oaform.setRoad_url(employeeMeta.item(k).getTextContent());
						list_url.add(oaform);

					}
					if (employeeMeta.item(k).getNodeName().equals("time")) {
						form oaform = new form();
						oaform.setTime(employeeMeta.item(k).getTextContent());
						list_time.add(oaform);
					}
				}

			}

		}
		// The name, url and time lists are paired purely by position, so the i-th of each must
		// come from the same entry.
		for (int i = 0; i < list_name.size(); i++) {
			form form_all = new form();
			form oaform = (form) list_name.get(i);
			form oaform2 = (form) list_url.get(i);
			form oaform3 = (form) list_time.get(i);
			form_all.setRoad_name(oaform.getRoad_name());
			form_all.setRoad_url(oaform2.getRoad_url());
			form_all.setTime(oaform3.getTime());
			list_all.add(form_all);
		}
		return list_all;
	}

	/**
	 * Returns the bare entry names, not full paths, in the order File.list gives them, which the
	 * platform does not fix.
	 */
	public static ArrayList<String> getFileNameList(String path) {
		ArrayList<String> FileNameList = new ArrayList<String>();
		File file = new File(path);
		String[] test = file.list();
		// File.list returns null when the path is not a directory or cannot be read, and that case
		// yields an empty list.
		if (test == null) {
			return FileNameList;
		}
		for (int i = 0; i < test.length; i++) {
			FileNameList.add(test[i]);
		}
		return FileNameList;
	}
}
