/*
 * Converts beans to and from XML and JSON text by reflection on their fields. The public entry
 * points valueOfXML, toXML, valueOfJSON and toJSON hand off to recursive readers and writers,
 * which walk a bean through the cached fields() map. Classes with JAXB annotations skip the DOM
 * walk and use a JAXB context cached per package. Simple values go through toString and fromString
 * in both formats, so enums, dates and numbers share one text form. The writers keep an identity
 * map of the beans on the current path, so a bean reached again through itself is cut off and not
 * recursed into.
 */
package com.elnotra.data.bind;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Binds the data beans (com.elnotra.data, ui.rest.nga.data and its v501 model) to XML and JSON by
 * reflection on their fields, since these beans carry no annotations:
 * <ul>
 * <li>the root element is the decapitalized simple class name, each field is bound by its name;</li>
 * <li>XML: a simple field (text, number, boolean, enum, date) is written as an attribute, a bean as
 * a child element, a List as one child element per item named like the field. Reading takes a
 * simple field from the attribute or from a child element of that name, or from the element's
 * text for a field named value ({@code <ihub>NW</ihub>}). A List field named content takes the
 * mixed text, one named any the child elements no field claims.</li>
 * <li>JSON: an object of the fields, the root not wrapped; long values are written as strings
 * ({@code "ts":"1470365024809"}), other numbers as numbers. Reading also accepts a root wrapped
 * in the decapitalized class name, e.g. {@code {"updates":{...}}}.</li>
 * </ul>
 * Classes with JAXB annotations (techdev.rules.core.data, namespace rules-core) go through the JAXB
 * runtime for XML.
 */
public class DataBinder {

	/**
	 * Per-class cache of bound fields, filled by fields() the first time a class is used and read
	 * on every later read or write; the concurrent map lets threads share it.
	 */
	private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<Class<?>, Map<String, Field>>();
	/**
	 * JAXB contexts keyed by package name, or by class name when the class has no named package,
	 * so the annotated classes of one package share a single context.
	 */
	private static final Map<String, JAXBContext> JAXB_CONTEXTS = new ConcurrentHashMap<String, JAXBContext>();

	/**
	 * Holds only static methods, so no instance is ever made.
	 */
	private DataBinder() {
	}

	/**
	 * Same rule as java.beans.Introspector.decapitalize: "FooBar" gives "fooBar", "URL" stays "URL".
	 */
	public static String decapitalize(String name) {
		// Null and empty names come back unchanged.
		if (name == null || name.length() == 0) {
			return name;
		}
		// Two leading capitals mark an acronym, which is kept as it is: "URL" and "IHub" stay,
		// while "Ihub" becomes "ihub".
		if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) && Character.isUpperCase(name.charAt(0))) {
			return name;
		}
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	public static boolean isSerializable(Object object) {
		// A null object is never serializable; for any other object the answer depends only on its
		// runtime class.
		return object != null && isSerializable(object.getClass());
	}

	/**
	 * True for the data beans (classes of a data package, or with JAXB annotations) and for maps,
	 * collections and arrays; false for text, numbers, enums, raw bytes and any other class.
	 */
	public static boolean isSerializable(Class<?> type) {
		// Simple types are rejected before the package test, so an enum declared in a data package
		// still counts as not serializable.
		if (type == null || type.isPrimitive() || isSimple(type) || type == byte[].class) {
			return false;
		}
		if (Map.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type) || type.isArray()) {
			return true;
		}
		if (isJaxb(type)) {
			return true;
		}
		// Package test: "com.elnotra.data" matches by its suffix and
		// "com.elnotra.ui.rest.nga.data.v501" by the inner ".data." segment; a class with no
		// package gets an empty name and fails both tests.
		Package p = type.getPackage();
		String name = p == null ? "" : p.getName();
		return name.endsWith(".data") || name.contains(".data.");
	}

	// ---------------------------------------------------------------- XML

	public static <T> T valueOfXML(InputStream in, Class<T> type) throws Exception {
		// Unmarshalling against the declared type binds the root element whatever its name.
		if (isJaxb(type)) {
			JAXBElement<T> element = jaxbContext(type).createUnmarshaller().unmarshal(new StreamSource(in), type);
			return element.getValue();
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness gives elements a local name, and localName() compares that local
		// name, so prefixed elements still match field names.
		factory.setNamespaceAware(true);
		try {
			// External general and parameter entities and external DTD loading are turned off
			// before the builder is made. A parser that does not know a feature throws, and the
			// first such failure ends the remaining settings.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// Android's parser knows none of these features and loads no external entity
		}
		factory.setXIncludeAware(false);
		Document doc = factory.newDocumentBuilder().parse(in);
		// The root element's own name is not checked; its attributes and children fill a new
		// instance of the requested type.
		return type.cast(readXml(doc.getDocumentElement(), type, type));
	}

	/**
	 * The object must not be null, since getClass() is called on it first.
	 */
	public static String toXML(Object object) throws Exception {
		Class<?> type = object.getClass();
		StringWriter writer = new StringWriter();
		if (isJaxb(type)) {
			Marshaller marshaller = jaxbContext(type).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			Object root = object;
			// A class with only @XmlType has no root element name. It is wrapped in a JAXBElement
			// named by its decapitalized simple name, the same naming the non-JAXB roots use, in
			// the namespace of the package's XmlSchema, or in no namespace when the package
			// declares none.
			if (!type.isAnnotationPresent(XmlRootElement.class)) {
				XmlSchema schema = type.getPackage() == null ? null : type.getPackage().getAnnotation(XmlSchema.class);
				QName name = new QName(schema == null ? "" : schema.namespace(), decapitalize(type.getSimpleName()));
				root = new JAXBElement<Object>(name, (Class<Object>) type, object);
			}
			marshaller.marshal(root, writer);
			return writer.toString();
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// Identity map of the beans on the current write path. A bean that contains itself is
		// written once, and the repeat comes out as an empty element. The same bean held by two
		// sibling fields is written twice.
		IdentityHashMap<Object, Object> path = new IdentityHashMap<Object, Object>();
		// For example, a List of two Option beans gives <list><option .../><option .../></list>;
		// null items are dropped.
		if (object instanceof Collection || type.isArray()) {
			// <list> with one element per item, named after the item's class
			Element root = doc.createElement("list");
			for (Object item : items(object)) {
				if (item != null) {
					root.appendChild(writeXmlElement(doc, decapitalize(item.getClass().getSimpleName()), item, path));
				}
			}
			doc.appendChild(root);
		} else if (object instanceof Map) {
			// A Map root becomes <map> with one child element for each entry whose value is not
			// null, named by the key's string form.
			doc.appendChild(writeXmlElement(doc, "map", object, path));
		} else {
			Element root = doc.createElement(decapitalize(type.getSimpleName()));
			doc.appendChild(root);
			writeXmlContent(doc, root, object, path);
		}
		// The Transformer writes the DOM unchanged to the StringWriter; since the output stays a
		// Java String, UTF-8 is only what the XML declaration names.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	private static Object readXml(Element element, Class<?> type, Type generic) throws Exception {
		// Builds a value of type from one element. A simple type comes from the trimmed text,
		// Object yields the DOM element itself, a Map gets one text entry per child element, and
		// any other type becomes a new bean filled field by field.
		if (isSimple(type) || type.isPrimitive()) {
			return fromString(element.getTextContent().trim(), type);
		}
		if (type == Object.class) {
			return element;
		}
		// Map values are always the trimmed text of each child, so nested markup inside a child is
		// flattened to its text, and a repeated child name keeps only the last value.
		if (Map.class.isAssignableFrom(type)) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Element child : children(element)) {
				map.put(localName(child), child.getTextContent().trim());
			}
			return map;
		}
		// The type needs a no-argument constructor, which may be private (see newInstance).
		Object object = newInstance(type);
		Map<String, Field> fields = fields(type);
		for (Field field : fields.values()) {
			String name = field.getName();
			Class<?> ftype = field.getType();
			if (Collection.class.isAssignableFrom(ftype)) {
				// content and any are left for the two passes after this loop, which fill them
				// from what no other field takes.
				if (name.equals("content") || name.equals("any")) {
					continue;
				}
				// Every child element named like the field becomes one item, e.g. <group> children
				// for a field named group; a list with no type parameter reads its items as
				// Object, that is, as raw DOM elements.
				Collection<Object> list = collection(object, field);
				Class<?> itemType = itemType(field.getGenericType());
				for (Element child : children(element)) {
					if (name.equals(localName(child))) {
						list.add(readXml(child, itemType, itemType));
					}
				}
			} else if (isSimple(ftype) || ftype.isPrimitive()) {
				// Lookup order for a simple field: the attribute first, then a child element of
				// the same name, and last, only for a field named value on an element without
				// child elements, the element's own text; e.g. <ihub>NW</ihub> sets value to "NW".
				String text = null;
				if (element.hasAttribute(name)) {
					text = element.getAttribute(name);
				} else {
					Element child = child(element, name);
					if (child != null) {
						text = child.getTextContent().trim();
					} else if (name.equals("value") && children(element).isEmpty()) {
						text = element.getTextContent().trim();
						// Empty text counts as absent and leaves the field untouched.
						if (text.length() == 0) {
							text = null;
						}
					}
				}
				if (text != null) {
					try {
						// fromString returns null for text it cannot match, and setting null on a
						// primitive field throws IllegalArgumentException, as does
						// NumberFormatException, its subclass; both are caught, so count="abc"
						// leaves count at 0.
						field.set(object, fromString(text, ftype));
					} catch (IllegalArgumentException e) {
						// like JAXB, a value that does not parse leaves the field unset
					}
				}
			} else {
				// Any other field is a nested bean or map, read from the first child element that
				// has the field's name.
				Element child = child(element, name);
				if (child != null) {
					field.set(object, readXml(child, ftype, field.getGenericType()));
				}
			}
		}
		// content collects the trimmed, non-empty text and CDATA nodes directly under the element,
		// in document order; text inside child elements is not included.
		Field content = fields.get("content");
		if (content != null && Collection.class.isAssignableFrom(content.getType())) {
			Collection<Object> list = collection(object, content);
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
					String text = n.getNodeValue().trim();
					if (text.length() > 0) {
						list.add(text);
					}
				}
			}
		}
		// any collects, as DOM elements, the children whose local name matches no bound field,
		// e.g. an unknown <extra>.
		Field any = fields.get("any");
		if (any != null && Collection.class.isAssignableFrom(any.getType())) {
			Collection<Object> list = collection(object, any);
			for (Element child : children(element)) {
				if (!fields.containsKey(localName(child))) {
					list.add(child);
				}
			}
		}
		return object;
	}

	private static void writeXmlContent(Document doc, Element element, Object object, IdentityHashMap<Object, Object> path)
			throws Exception {
		// A bean already on the path is not written again, which leaves its element empty and
		// stops a cycle.
		if (path.put(object, object) != null) {
			return;
		}
		// Fields are written in fields() order, superclass fields first.
		for (Field field : fields(object.getClass()).values()) {
			Object value = field.get(object);
			if (value == null) {
				continue;
			}
			String name = field.getName();
			// Simple values become attributes, e.g. a Date field ts becomes ts="1470365024809".
			if (isSimple(value.getClass())) {
				element.setAttribute(name, toString(value));
			} else if (value instanceof Collection || value.getClass().isArray()) {
				for (Object item : items(value)) {
					if (item == null) {
						continue;
					}
					// DOM nodes, such as those an any list collected, are copied into this
					// document together with their subtree.
					if (item instanceof Node) {
						element.appendChild(doc.importNode((Node) item, true));
					} else if (name.equals("content") && isSimple(item.getClass())) {
						// Text items of a content list are written back as text nodes, the reverse
						// of the mixed-text read.
						element.appendChild(doc.createTextNode(toString(item)));
					} else {
						// Each other item becomes its own element named after the field, not after
						// the item's class, which is the shape readXml's list branch expects.
						element.appendChild(writeXmlElement(doc, name, item, path));
					}
				}
			} else {
				element.appendChild(writeXmlElement(doc, name, value, path));
			}
		}
		// Removing the bean on exit limits the check to the current nesting path.
		path.remove(object);
	}

	private static Element writeXmlElement(Document doc, String name, Object value, IdentityHashMap<Object, Object> path)
			throws Exception {
		// A simple value becomes the element's text; a map gives one child per non-null entry,
		// named by String.valueOf(key); a bean gives attributes and children through
		// writeXmlContent.
		Element child = doc.createElement(name);
		if (isSimple(value.getClass())) {
			child.setTextContent(toString(value));
		} else if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getValue() != null) {
					child.appendChild(writeXmlElement(doc, String.valueOf(entry.getKey()), entry.getValue(), path));
				}
			}
		} else {
			writeXmlContent(doc, child, value, path);
		}
		return child;
	}

	/**
	 * Returns the element children only, in document order, skipping text, comments and every
	 * other kind of node.
	 */
	private static List<Element> children(Element element) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				result.add((Element) nodes.item(i));
			}
		}
		return result;
	}

	/**
	 * Returns the first child element with the given local name, or null; later elements with the
	 * same name are ignored.
	 */
	private static Element child(Element element, String name) {
		for (Element child : children(element)) {
			if (name.equals(localName(child))) {
				return child;
			}
		}
		return null;
	}

	private static String localName(Node node) {
		// getLocalName is null for nodes made by a DOM Level 1 call such as the createElement that
		// toXML uses, so the full node name stands in.
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	// ---------------------------------------------------------------- JSON

	public static <T> T valueOfJSON(Reader reader, Class<T> type) throws Exception {
		// Lenient mode also accepts, among other things, unquoted names and strings.
		JsonReader in = new JsonReader(reader);
		in.setLenient(true);
		// Simple, map and collection targets, and any input that does not start with an object,
		// skip the root unwrapping.
		if (isSimple(type) || Map.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type)
				|| in.peek() != JsonToken.BEGIN_OBJECT) {
			return type.cast(readJson(in, type, type));
		}
		// The root may come wrapped in its decapitalized class name: {"updates":{...}}
		Map<String, Field> fields = fields(type);
		String rootName = decapitalize(type.getSimpleName());
		Object object = newInstance(type);
		in.beginObject();
		boolean first = true;
		while (in.hasNext()) {
			String name = in.nextName();
			// Unwrapping needs all four conditions: it is the first key, it equals the
			// decapitalized class name, the class has no field of that name, and the value is an
			// object. For a class named Updates, {"updates":{"ts":"1"}} replaces the empty
			// instance with the inner object, and keys after the wrapper are still set as fields
			// on it.
			if (first && name.equals(rootName) && !fields.containsKey(name) && in.peek() == JsonToken.BEGIN_OBJECT) {
				object = readJson(in, type, type);
			} else {
				// Unknown keys give a null field, which readJsonField skips.
				readJsonField(in, object, fields.get(name));
			}
			first = false;
		}
		in.endObject();
		return type.cast(object);
	}

	public static String toJSON(Object object) throws Exception {
		StringWriter writer = new StringWriter();
		JsonWriter out = new JsonWriter(writer);
		// Besides the null fields writeJson already skips, this drops a null written under a name,
		// such as a self-reference cut off by the path check; null items inside arrays are still
		// written.
		out.setSerializeNulls(false);
		writeJson(out, object, new IdentityHashMap<Object, Object>());
		out.flush();
		return writer.toString();
	}

	private static void writeJson(JsonWriter out, Object value, IdentityHashMap<Object, Object> path) throws Exception {
		// DOM nodes have no JSON form and come out as null, like missing values.
		if (value == null || value instanceof Node) {
			out.nullValue();
		} else if (value instanceof Long) {
			// A Long is written as a string, so 1470365024809L becomes "1470365024809", while
			// Integer, Double and other Numbers stay numeric; readJson accepts both forms.
			out.value(value.toString());
		} else if (value instanceof Number) {
			out.value((Number) value);
		} else if (value instanceof Boolean) {
			out.value((Boolean) value);
		} else if (isSimple(value.getClass())) {
			// The remaining simple values (String, Character, enums, dates) go through toString,
			// so a Date becomes its millisecond count as a string.
			out.value(toString(value));
		} else if (value instanceof Collection || value.getClass().isArray()) {
			out.beginArray();
			for (Object item : items(value)) {
				writeJson(out, item, path);
			}
			out.endArray();
		} else if (value instanceof Map) {
			out.beginObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getValue() != null) {
					out.name(String.valueOf(entry.getKey()));
					writeJson(out, entry.getValue(), path);
				}
			}
			out.endObject();
		} else if (path.put(value, value) != null) {
			// A bean already being written is replaced by null; the entry is removed once its
			// object closes, so repeats elsewhere in the tree are written in full.
			out.nullValue();
		} else {
			out.beginObject();
			for (Field field : fields(value.getClass()).values()) {
				Object fieldValue = field.get(value);
				if (fieldValue != null && !(fieldValue instanceof Node)) {
					out.name(field.getName());
					writeJson(out, fieldValue, path);
				}
			}
			out.endObject();
			path.remove(value);
		}
	}

	private static Object readJson(JsonReader in, Class<?> type, Type generic) throws Exception {
		// Reads one JSON value as type, with generic supplying list item and map value types; a
		// JSON null gives null whatever the type.
		JsonToken token = in.peek();
		if (token == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		if (type == Object.class) {
			// An Object target takes the raw tree, which toJava turns into Maps, Lists, Booleans,
			// Numbers and Strings.
			return toJava(JsonParser.parseReader(in));
		}
		if (isSimple(type) || type.isPrimitive()) {
			if (token == JsonToken.BOOLEAN) {
				return fromString(String.valueOf(in.nextBoolean()), type);
			}
			// An object or array where a simple value is expected is skipped and yields null.
			if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
				in.skipValue();
				return null;
			}
			// nextString accepts both strings and numbers, so "5" and 5 both parse into an int
			// field.
			return fromString(in.nextString(), type);
		}
		if (Collection.class.isAssignableFrom(type) || type.isArray()) {
			// The item type comes from an array's component type or from the list's type argument,
			// and falls back to Object.
			Class<?> itemType = type.isArray() ? type.getComponentType() : itemType(generic);
			List<Object> list = new ArrayList<Object>();
			if (token == JsonToken.BEGIN_ARRAY) {
				in.beginArray();
				while (in.hasNext()) {
					list.add(readJson(in, itemType, itemType));
				}
				in.endArray();
			} else {
				// A single value that is not an array is taken as a list of one item, e.g.
				// "group":{...} gives one group.
				list.add(readJson(in, itemType, itemType));
			}
			// The array is built only at the end, once its size is known; Array.set unboxes items
			// for a primitive component type.
			if (type.isArray()) {
				Object array = Array.newInstance(itemType, list.size());
				for (int i = 0; i < list.size(); i++) {
					Array.set(array, i, list.get(i));
				}
				return array;
			}
			return list;
		}
		if (Map.class.isAssignableFrom(type)) {
			// Map values default to Object, so without a declared value type they are read as raw
			// trees; keys are always the JSON names.
			Class<?> valueType = Object.class;
			if (generic instanceof ParameterizedType && ((ParameterizedType) generic).getActualTypeArguments().length == 2) {
				valueType = rawType(((ParameterizedType) generic).getActualTypeArguments()[1]);
			}
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			in.beginObject();
			while (in.hasNext()) {
				String name = in.nextName();
				map.put(name, readJson(in, valueType, valueType));
			}
			in.endObject();
			return map;
		}
		// Any other type is a bean: each key is matched to a field by name, and unknown keys are
		// skipped.
		Object object = newInstance(type);
		Map<String, Field> fields = fields(type);
		in.beginObject();
		while (in.hasNext()) {
			readJsonField(in, object, fields.get(in.nextName()));
		}
		in.endObject();
		return object;
	}

	private static void readJsonField(JsonReader in, Object object, Field field) throws Exception {
		// A null field marks an unknown key, whose whole value is skipped.
		if (field == null) {
			in.skipValue();
			return;
		}
		Object value = readJson(in, field.getType(), field.getGenericType());
		// List results are appended to the field's existing collection, or to a new one if it is
		// null, so a collection the constructor made, including its concrete class, is kept.
		if (value instanceof List && Collection.class.isAssignableFrom(field.getType())) {
			collection(object, field).addAll((List<?>) value);
		} else if (value != null || !field.getType().isPrimitive()) {
			// A null for a primitive field is dropped and the field keeps its default, since
			// Field.set would reject it.
			field.set(object, value);
		}
	}

	private static Object toJava(com.google.gson.JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonPrimitive()) {
			com.google.gson.JsonPrimitive p = element.getAsJsonPrimitive();
			return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsNumber() : p.getAsString();
		}
		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (com.google.gson.JsonElement item : element.getAsJsonArray()) {
				list.add(toJava(item));
			}
			return list;
		}
		// Anything else is a JSON object, turned into an insertion-ordered map.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, com.google.gson.JsonElement> entry : element.getAsJsonObject().entrySet()) {
			map.put(entry.getKey(), toJava(entry.getValue()));
		}
		return map;
	}

	// ---------------------------------------------------------------- reflection

	/**
	 * The bound fields of a class, superclass fields first; a field redeclared in a subclass
	 * replaces the inherited one of the same name.
	 */
	static Map<String, Field> fields(Class<?> type) {
		// The map is looked up in FIELDS first, and built and cached only on a miss.
		Map<String, Field> fields = FIELDS.get(type);
		if (fields == null) {
			fields = new LinkedHashMap<String, Field>();
			List<Class<?>> chain = new ArrayList<Class<?>>();
			// The walk climbs the superclass chain and inserts each class at the front, so the
			// topmost class comes first. It stops at Object or at any class whose name starts with
			// java, so fields of JDK superclasses are never bound.
			for (Class<?> c = type; c != null && c != Object.class && !c.getName().startsWith("java"); c = c.getSuperclass()) {
				chain.add(0, c);
			}
			for (Class<?> c : chain) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					// Static, transient and synthetic fields, such as an inner class's reference
					// to its outer instance, are not bound.
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
						continue;
					}
					field.setAccessible(true);
					// Putting a name that is already present keeps its place in the LinkedHashMap
					// but swaps in the subclass field.
					fields.put(field.getName(), field);
				}
			}
			FIELDS.put(type, fields);
		}
		return fields;
	}

	private static Object newInstance(Class<?> type) throws Exception {
		// Requires a no-argument constructor; setAccessible lets it be private, and a class
		// without one throws NoSuchMethodException.
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/**
	 * Returns the field's collection, creating and storing an ArrayList when it is null; the
	 * field's declared type must accept an ArrayList.
	 */
	@SuppressWarnings("unchecked")
	private static Collection<Object> collection(Object object, Field field) throws Exception {
		Collection<Object> list = (Collection<Object>) field.get(object);
		if (list == null) {
			list = new ArrayList<Object>();
			field.set(object, list);
		}
		return list;
	}

	private static Class<?> itemType(Type generic) {
		if (generic instanceof ParameterizedType) {
			// List<Option> gives Option; a raw type, or one with other than one argument, gives
			// Object.
			Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
			if (args.length == 1) {
				return rawType(args[0]);
			}
		}
		return Object.class;
	}

	private static Class<?> rawType(Type type) {
		// Reduces a Type to a class: List<Item> gives List and ? extends Item gives Item; type
		// variables give Object.
		if (type instanceof Class) {
			return (Class<?>) type;
		} else if (type instanceof ParameterizedType) {
			return rawType(((ParameterizedType) type).getRawType());
		} else if (type instanceof WildcardType) {
			return rawType(((WildcardType) type).getUpperBounds()[0]);
		}
		return Object.class;
	}

	private static Iterable<?> items(Object value) {
		if (value instanceof Collection) {
			return (Collection<?>) value;
		}
		List<Object> list = new ArrayList<Object>();
		// Arrays, including primitive ones, are copied into a new list of boxed elements, so
		// callers iterate arrays and collections alike.
		for (int i = 0; i < Array.getLength(value); i++) {
			list.add(Array.get(value, i));
		}
		return list;
	}

	// ---------------------------------------------------------------- simple values

	private static boolean isSimple(Class<?> type) {
		// A simple type is written as a single string or attribute; an enum constant with its own
		// body is a subclass of the enum, hence the superclass test.
		return type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Character.class
				|| type.isEnum() || (type.getSuperclass() != null && type.getSuperclass().isEnum())
				|| Date.class.isAssignableFrom(type) || XMLGregorianCalendar.class.isAssignableFrom(type);
	}

	private static String toString(Object value) {
		if (value instanceof Enum) {
			try {
				// An enum with a public value() method is written as that method's result; a
				// failure to find or call it falls back to name().
				return String.valueOf(value.getClass().getMethod("value").invoke(value));
			} catch (Exception e) {
				return ((Enum<?>) value).name();
			}
		} else if (value instanceof Date) {
			// Dates are written as milliseconds since the epoch, and fromString reverses this with
			// new Date(Long.parseLong(text)).
			return Long.toString(((Date) value).getTime());
		} else if (value instanceof XMLGregorianCalendar) {
			return ((XMLGregorianCalendar) value).toXMLFormat();
		}
		return value.toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromString(String text, Class<?> type) throws Exception {
		// String and Object keep the text as it is, even when empty; every other type maps empty
		// text to null.
		if (type == String.class || type == Object.class) {
			return text;
		}
		if (text.length() == 0) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(text);
		} else if (type == short.class || type == Short.class) {
			return Short.valueOf(text);
		} else if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(text);
		} else if (type == char.class || type == Character.class) {
			// Only the first character is kept.
			return text.charAt(0);
		} else if (type == BigDecimal.class) {
			return new BigDecimal(text);
		} else if (type == BigInteger.class) {
			return new BigInteger(text);
		} else if (type.isEnum()) {
			// Either the value() form written by toString or the constant name matches; no match
			// gives null.
			for (Object constant : type.getEnumConstants()) {
				if (text.equals(toString(constant)) || text.equals(((Enum) constant).name())) {
					return constant;
				}
			}
			return null;
		} else if (Date.class.isAssignableFrom(type)) {
			return new Date(Long.parseLong(text));
		} else if (XMLGregorianCalendar.class.isAssignableFrom(type)) {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(text);
		}
		// A type not listed above gives null.
		return null;
	}

	// ---------------------------------------------------------------- JAXB

	private static boolean isJaxb(Class<?> type) {
		// Either annotation counts; a class with only @XmlType gets its root element name from
		// toXML.
		return type.isAnnotationPresent(XmlRootElement.class) || type.isAnnotationPresent(XmlType.class);
	}

	private static JAXBContext jaxbContext(Class<?> type) throws Exception {
		// Keyed by package, so the first annotated class seen in a package builds the context for
		// that package.
		String key = type.getPackage() == null || type.getPackage().getName().length() == 0 ? type.getName() : type.getPackage().getName();
		JAXBContext context = JAXB_CONTEXTS.get(key);
		if (context == null) {
			try {
				// The package form of newInstance looks in the package for the JAXB factory or
				// index; when that fails, the catch binds this class alone, and the result is
				// still cached under the same key.
				context = JAXBContext.newInstance(key, type.getClassLoader());
			} catch (Exception e) {
				// no ObjectFactory in the package: bind the class alone
				context = JAXBContext.newInstance(type);
			}
			JAXB_CONTEXTS.put(key, context);
		}
		return context;
	}
}
