package com.jaltatia.ccr.cat.component.rank;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The rank of a value among the patterns the schema declares for a component:
 * earlier patterns rank lower, numbers decide within one pattern. The patterns of a
 * component whose xs:appinfo says "unordered" do not rank: values of two of them mismatch.
 */
public class ComponentRank {
	private static Logger log = Logger.getLogger(ComponentRank.class);
	private static final String XS = "http://www.w3.org/2001/XMLSchema";
	private static final Pattern NUMBER = Pattern.compile(
			"(?<![\\w.])(\\d+(?:\\.\\d+)*)(?:\\s*(kB|KB|MB|GB|TB|Hz|kHz|MHz|GHz|B)\\b)?");
	private static final Map<String, Long> UNITS = new HashMap<String, Long>();
	static {
		UNITS.put("B", 1L);
		UNITS.put("kB", 1L << 10);
		UNITS.put("KB", 1L << 10);
		UNITS.put("MB", 1L << 20);
		UNITS.put("GB", 1L << 30);
		UNITS.put("TB", 1L << 40);
		UNITS.put("Hz", 1L);
		UNITS.put("kHz", 1000L);
		UNITS.put("MHz", 1000000L);
		UNITS.put("GHz", 1000000000L);
	}

	private static List<RankName> rankNames = null;
	private static Set<String> unordered = new HashSet<String>();

	private final RankName rankName;
	private final int order;
	private final String value;

	private ComponentRank(RankName rankName, int order, String value) {
		this.rankName = rankName;
		this.order = order;
		this.value = value;
	}

	/**
	 * Reads the patterns of every component declared under ComponentList.
	 */
	public static void init(URL schemaURL) {
		List<RankName> res = new ArrayList<RankName>();
		unordered.clear();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList elements = factory.newDocumentBuilder().parse(schemaURL.openStream())
					.getElementsByTagNameNS(XS, "element");
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
				if ("ComponentList".equals(element.getAttribute("name")))
					readPatterns(element, "", res);
			}
		} catch (Exception e) {
			String msg = "error, reading schema " + schemaURL;
			log.error(msg, e);
			throw new RuntimeException(msg, e);
		}
		rankNames = res;
	}

	private static void readPatterns(Node parent, String path, List<RankName> res) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE || !XS.equals(node.getNamespaceURI()))
				continue;
			Element element = (Element) node;
			if ("element".equals(element.getLocalName())) {
				RankName name = new RankName(path);
				name.appendPath(element.getAttribute("name"));
				readPatterns(element, name.getPath(), res);
			} else if ("pattern".equals(element.getLocalName())) {
				RankName name = new RankName(path);
				name.setPattern(element.getAttribute("value"));
				res.add(name);
			} else if ("appinfo".equals(element.getLocalName())) {
				if ("unordered".equals(element.getTextContent().trim()))
					unordered.add(path);
			} else {
				readPatterns(element, path, res);
			}
		}
	}

	/**
	 * @return the first child element of that name, or null
	 */
	public static Element getChildElement(Node parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
				return (Element) node;
		}
		return null;
	}

	/**
	 * @return the rank of the first pattern of the path matching the whole value,
	 *         null when the value is null or matches none
	 */
	public static ComponentRank getComponentRank(String path, String value) {
		if (rankNames == null)
			init(ComponentRank.class.getClassLoader().getResource("spec.xsd"));
		if (value == null)
			return null;
		int order = 0;
		for (RankName rankName : rankNames) {
			if (!rankName.getPath().equals(path))
				continue;
			if (rankName.match(path, value))
				return new ComponentRank(rankName, order, value);
			order++;
		}
		return null;
	}

	public Result compareTo(ComponentRank other) {
		if (other == null || !rankName.match(other.rankName))
			return Result.MISMATCH;
		int res = order - other.order;
		if (res != 0 && unordered.contains(rankName.getPath()))
			return Result.MISMATCH;
		if (res == 0) {
			BigDecimal[] mine = getNumbers(value), others = getNumbers(other.value);
			if (mine != null && others != null)
				for (int i = 0; res == 0 && i < Math.max(mine.length, others.length); i++)
					res = part(mine, i).compareTo(part(others, i));
		}
		return res < 0 ? Result.LESSTHAN : res > 0 ? Result.GREATTHAN : Result.EQUAL;
	}

	private static BigDecimal part(BigDecimal[] parts, int i) {
		return i < parts.length ? parts[i] : BigDecimal.ZERO;
	}

	/**
	 * The first number of a value: a size or speed with its unit as one part,
	 * a version such as 17.0.2 part by part.
	 */
	private static BigDecimal[] getNumbers(String value) {
		Matcher m = NUMBER.matcher(value);
		if (!m.find())
			return null;
		if (m.group(2) != null)
			return new BigDecimal[] { new BigDecimal(m.group(1))
					.multiply(BigDecimal.valueOf(UNITS.get(m.group(2)))) };
		String[] parts = m.group(1).split("\\.");
		BigDecimal[] res = new BigDecimal[parts.length];
		for (int i = 0; i < parts.length; i++)
			res[i] = new BigDecimal(parts[i]);
		return res;
	}

	/**
	 * @return the value as a number, sizes in bytes
	 */
	public long getNumberRank() {
		BigDecimal[] numbers = getNumbers(value);
		return numbers == null ? 0 : numbers[0].longValue();
	}

	public String toString() {
		return value;
	}
}
