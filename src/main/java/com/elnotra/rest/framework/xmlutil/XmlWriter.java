/*
 * Abstract base for XML writers that also serves as a java.io.Writer. Subclasses supply the
 * primitives: attribute, escaped and unescaped text, and opening and closing elements. The int and
 * long overloads convert values with toString and delegate to those primitives. simpleTag composes
 * open, text and close into one element. write(Node) walks a DOM tree through the same primitives.
 */
package com.elnotra.rest.framework.xmlutil;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Encoding friendly xml writer that handles escape characters.
 */
public abstract class XmlWriter extends Writer{
	public XmlWriter appendAttribute(CharSequence string, int nodeValue) throws IOException {
		appendAttribute(string, Integer.toString(nodeValue));
		return this;
	}

	public XmlWriter appendAttribute(CharSequence string, long nodeValue) throws IOException {
		appendAttribute(string, Long.toString(nodeValue));
		return this;
	}
	
	public abstract XmlWriter appendAttribute(CharSequence string, CharSequence nodeValue) throws IOException;
	
	public XmlWriter characters(int nodeValue) throws IOException{
		return characters(Integer.toString(nodeValue));
	}
	
	public XmlWriter characters(long nodeValue) throws IOException{
		return characters(Long.toString(nodeValue));
	}

	public abstract XmlWriter characters(CharSequence nodeValue)throws IOException;
	
	public abstract XmlWriter charactersUnescaped(CharSequence content)throws IOException;
	
	public abstract XmlWriter closeElement(String simpleName) throws IOException;

	public abstract XmlWriter openElement(String simpleName) throws IOException ;

	/**
	 * Passes the value straight to characters, so null handling depends on the subclass.
	 */
	public XmlWriter simpleTag(String nodeName, CharSequence nodeValue) throws IOException {
		openElement(nodeName);
		characters(nodeValue);
		closeElement(nodeName);
		return this;
	}

	/**
	 * A null value writes an element with no text; with XmlStreamWriter this becomes <name/>.
	 */
	public XmlWriter simpleTag(String nodeName, Object nodeValue) throws IOException {
		openElement(nodeName);
		if(nodeValue!=null){
			characters(nodeValue.toString());
		}
		closeElement(nodeName);
		return this;
	}

	/**
	 * Writes text, document and element nodes recursively; other node types are skipped.
	 */
	public XmlWriter write(Node item)  throws IOException{
		// Attributes come from the element's NamedNodeMap in its order, and children are visited
		// depth-first. A document node contributes only its root element. Node types other than
		// text, element and document are skipped, including CDATA sections, since their node type
		// differs from TEXT_NODE.
		if (item.getNodeType() == Node.TEXT_NODE) {
			Text text = (Text) item;
			characters(text.getNodeValue());
		} else if (item.getNodeType() == Node.DOCUMENT_NODE) {
			Document doc = (Document) item;
			write(doc.getDocumentElement());
		} else if (item.getNodeType() == Node.ELEMENT_NODE) {
			Element xmlElement = (Element) item;
			openElement(item.getNodeName());
			NamedNodeMap attrs = xmlElement.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node att = attrs.item(i);
				appendAttribute(att.getNodeName(), att.getNodeValue());
			}
			if (item.hasChildNodes()) {
				Node next = item.getFirstChild();
				while (next != null) {
					write(next);
					next = next.getNextSibling();
				}
			}
			closeElement(item.getNodeName());
	
		}
		return this;	
	}
	
}
