/*
 * Abstract HTTP client base that turns a call (method, path, params, headers, body object) into
 * encoded bytes with a content type and charset, adds login or token headers, and passes them to a
 * subclass transport through the protected nine-argument invoke. After a 200 response it keeps the
 * returned token and expiry for later calls. Static helpers convert between Java objects and XML,
 * JSON, plain text or Java-serialized bodies, using DataBinder and a pooled DOM parser with
 * validation and external DTD loading turned off. Response holds the status, headers, raw bytes
 * and a cached decoded object, and converts between the bytes and the object on demand. The
 * instance shares token and expires across calls, all instances share the builder pool and
 * TransformerFactory, and login() must run before invoke for credentials to be added.
 */
package com.elnotra.rest.framework;

import com.elnotra.data.bind.DataBinder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Subclasses supply only the transport (the protected invoke) and close(); request shaping,
 * credential handling and body conversion are shared by all transports.
 */
public abstract class RestClient {

	/**
	 * Limit used by returnDocumentBuilderToPool when deciding whether to keep a builder after use.
	 */
	final static int DOCUMENT_BUILDER_POOL_MAX_SIZE=100;
	/**
	 * Created by the first Document-to-XML conversion in toString and reused after that.
	 */
	private static TransformerFactory transformerFactory;
	/**
	 * Idle parsers reused across getDocument calls; a concurrent queue, so threads can poll and
	 * add without extra locking.
	 */
	static final Queue<DocumentBuilder> documentBuilderPool=new ConcurrentLinkedQueue<DocumentBuilder>();
	/**
	 * Shared factory configured once by the static block below; every pooled builder is created
	 * from it and so starts with its settings.
	 */
	static final DocumentBuilderFactory documentBuilderFactory=DocumentBuilderFactory.newInstance();
	/** Classes, and arrays of them or of primitives, that a serialized Java body may hold. */
	static final Pattern SERIALIZED_CLASSES=Pattern.compile("\\[*L?(java\\.(lang|util|math)|com\\.elnotra)\\..*|\\[+[ZBCSIJFD]");
	static {
		// Each row is a feature URI and the value to set; a parser that rejects a feature throws
		// ParserConfigurationException, which is caught so the remaining rows are still applied.
		Object[][] features=new Object[][]{
				{"http://xml.org/sax/features/validation", false},
				{"http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false},
				{XMLConstants.FEATURE_SECURE_PROCESSING, true},
				{"http://apache.org/xml/features/nonvalidating/load-external-dtd",false},
		};
		for(Object[] feature:features) {
			try {
				documentBuilderFactory.setFeature((String)feature[0], (Boolean)feature[1]);
			} catch(ParserConfigurationException ex) {
			}
		}
		// Entity references stay in the tree as reference nodes instead of being replaced by their
		// text.
		documentBuilderFactory.setExpandEntityReferences(false);
		documentBuilderFactory.setValidating(false);
		// Namespace awareness keeps element and attribute namespace URIs in parsed documents.
		documentBuilderFactory.setNamespaceAware(true);
	}

	/**
	 * Masks header or parameter values for debug output; only the exact-case names X-token and
	 * X-password are masked, so ("X-token","abc") prints "********" while ("X-login","abc") prints
	 * "abc".
	 */
	private Object debugValue(String name, Object value) {
		if("X-token".equals(name) || "X-password".equals(name)) {
			return "********";
		} else {
			return value;
		}
	}

	/**
	 * Borrows a builder from the pool, parses the whole reader into a DOM, and puts the builder
	 * back once the parse has succeeded.
	 */
	public static Document getDocument(Reader reader) throws Exception {
		DocumentBuilder docBuilder=getDocumentBuilderFromPool();
		Document doc=docBuilder.parse(new InputSource(reader));
		returnDocumentBuilderToPool(docBuilder);
		return doc;
	}

	/**
	 * A null string yields a null Document instead of a parse error.
	 */
	public static Document getDocument(String xml) throws Exception {
		return xml==null?null:getDocument(new StringReader(xml));
	}

	/**
	 * Reuses an idle builder when one is queued; otherwise creates one from the shared factory,
	 * and only those newly created builders get the entity resolver installed below.
	 */
	static DocumentBuilder getDocumentBuilderFromPool() throws ParserConfigurationException {
		DocumentBuilder docBuilder=documentBuilderPool.poll();
		if(docBuilder==null) {
			docBuilder=documentBuilderFactory.newDocumentBuilder();
			// Resolve external references (DTD, schema, entities) to empty content instead of fetching them
			docBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
					return new InputSource(new StringReader(""));
				}
			});
		}
		return docBuilder;
	}

	public static Log getLog(final Class clazz) {
		try {
			// Class.forName throws when the Android class is not on the classpath, which moves
			// control to the commons-logging branch in the catch.
			@SuppressWarnings("rawtypes")
			final Class androidLogClass=Class.forName("android.util.Log");
			return new Log() {
				// Looks up the Android constant named by level (for example "DEBUG") and asks the
				// static isLoggable method, using the class name as tag; any reflection failure
				// reports the level as disabled.
				private boolean isLevelEnabled(String tag, String level) {
					if(androidLogClass==null)
						return false;
					try {
						Method isLoggable=androidLogClass.getMethod("isLoggable", String.class, Integer.TYPE);
						return (Boolean)isLoggable.invoke(null, tag, androidLogClass.getField(level).get(null));
					} catch(Exception e) {
						return false;
					}
				}

				// Calls the static Android method whose name is logLevel with tag, the message's
				// toString and the throwable; any failure is caught, so logging never throws into
				// the caller.
				private void dolog(String logLevel, String tag, Object message, Throwable t) {
					if(androidLogClass==null)
						return;
					try {
						Method log=androidLogClass.getMethod(logLevel, String.class, String.class, Throwable.class);
						log.invoke(null, tag, message==null?null:message.toString(), t);
					} catch(Exception e) {
					}
				}

				// Each one-argument method forwards to its two-argument form with a null
				// Throwable.
				@Override
				public void trace(Object message) {
					trace(message, null);
				}

				@Override
				public void trace(Object message, Throwable t) {
					dolog("v", clazz.getName(), message, t);
				}

				@Override
				public boolean isTraceEnabled() {
					return isLevelEnabled(clazz.getName(), "VERBOSE");
				}

				@Override
				public void debug(Object message) {
					debug(message, null);
				}

				@Override
				public void debug(Object message, Throwable t) {
					dolog("d", clazz.getName(), message, t);
				}

				@Override
				public boolean isDebugEnabled() {
					return isLevelEnabled(clazz.getName(), "DEBUG");
				}

				@Override
				public void info(Object message) {
					info(message, null);
				}

				@Override
				public void info(Object message, Throwable t) {
					dolog("i", clazz.getName(), message, t);
				}

				@Override
				public boolean isInfoEnabled() {
					return isLevelEnabled(clazz.getName(), "INFO");
				}

				@Override
				public void warn(Object message) {
					warn(message, null);
				}

				@Override
				public void warn(Object message, Throwable t) {
					dolog("w", clazz.getName(), message, t);
				}

				@Override
				public boolean isWarnEnabled() {
					return isLevelEnabled(clazz.getName(), "WARN");
				}

				@Override
				public void error(Object message) {
					error(message, null);
				}

				@Override
				public void error(Object message, Throwable t) {
					dolog("e", clazz.getName(), message, t);
				}

				@Override
				public boolean isErrorEnabled() {
					return isLevelEnabled(clazz.getName(), "ERROR");
				}

				@Override
				public void fatal(Object message) {
					fatal(message, null);
				}

				@Override
				public void fatal(Object message, Throwable t) {
					dolog("a", clazz.getName(), message, t);
				}

				@Override
				public boolean isFatalEnabled() {
					return isLevelEnabled(clazz.getName(), "ASSERT");
				}
			};
		} catch(Exception e) {
			// Not Android environment then try to use commons-logging
			try {
				@SuppressWarnings("rawtypes")
				final Class logFactory=Class.forName("org.apache.commons.logging.LogFactory");
				// getLog is static, so it is invoked with a null target; if LogFactory cannot be
				// loaded or called, the failure is rethrown wrapped in a RuntimeException.
				return (Log)logFactory.getMethod("getLog", Class.class).invoke(null, clazz);
			} catch(Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * With no target type, any object already cached on the response is returned as it is.
	 */
	public static Object getObject(Response response) throws Exception {
		return getObject(null, response);
	}

	/**
	 * Picks a decoder by exact content-type match, so a value with parameters such as
	 * "application/json; charset=UTF-8" falls through and returns null. JSON and plain text are
	 * decoded with the given charset, or UTF-8 when it is null, while XML is read from the raw
	 * stream. The serialized and text branches do not check type and cast their result unchecked.
	 */
	public static <T> T getObject(InputStream dataStream, String contentType, String characterEncoding, Class<T> type) throws Exception {
		if("text/xml".equals(contentType) || "application/xml".equals(contentType)) {
			return DataBinder.valueOfXML(dataStream, type);
		} else if("application/json".equals(contentType) || "text/json".equals(contentType)) {
			return DataBinder.valueOfJSON(new InputStreamReader(dataStream, characterEncoding==null?"UTF-8":characterEncoding), type);
		} else if("application/x-java-serialized-object".equals(contentType)) {
			ObjectInputStream ois=new ObjectInputStream(dataStream) {
				// Only the JDK's value and collection classes and this product's own classes are read
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Example: "java.util.HashMap", "[Ljava.lang.String;" and "[[I" match and are
					// resolved; "javax.management.ObjectName" does not, so readObject fails with
					// InvalidClassException before that class is resolved.
					if(!SERIALIZED_CLASSES.matcher(desc.getName()).matches())
						throw new InvalidClassException(desc.getName(), "not accepted in a serialized body");
					return super.resolveClass(desc);
				}
			};
			return (T)ois.readObject();
		} else if("text/plain".equals(contentType)) {
			Reader reader=new InputStreamReader(dataStream, characterEncoding==null?"UTF-8":characterEncoding);
			StringWriter writer=new StringWriter();
			// Copies the whole reader into the writer in 1024-char chunks until read returns no
			// more characters.
			char[] cbuf=new char[1024];
			int read;
			while((read=reader.read(cbuf))>0)
				writer.write(cbuf, 0, read);
			return (T)writer.toString();
		} else
			return null;
	}

	/**
	 * 
	 * @param type
	 *            the returned type if not null. If null then the original type is returned
	 * @param response
	 *            response where the deserialized POJO obtained from
	 * @return the POJO object deserialized from the response
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getObject(Class<T> type, Response response) throws Exception {
		// Decodes again when nothing is cached or the cached object is not an instance of type,
		// and the new result replaces the cache. Example: cached String, type Foo →
		// isAssignableFrom is false, so the bytes are decoded as Foo. With type null, any non-null
		// cached object is returned.
		if(response.dataObject==null || type!=null && !type.isAssignableFrom(response.dataObject.getClass())) {
			// When raw bytes were never set, getContentAsByteArray first builds them by
			// serializing the cached object to XML.
			response.dataObject=getObject(new ByteArrayInputStream(response.getContentAsByteArray()), response.contentType, response.characterEncoding, type);
		}
		return (T)response.dataObject;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getObject(String data, String contentType, Class<T> type) throws Exception {
		// The input is trimmed first, so null, empty and whitespace-only strings give null without
		// decoding; otherwise it is encoded as UTF-8 and declared as UTF-8, so text and JSON
		// decode back to the same characters.
		if(data!=null && (data=data.trim()).length()>0)
			return (T)getObject(new ByteArrayInputStream(data.getBytes("UTF-8")), contentType, "UTF-8", type);
		else
			return null;
	}

	/**
	 * A builder is kept while the queue holds at most DOCUMENT_BUILDER_POOL_MAX_SIZE entries, so
	 * the queue can reach 101; otherwise it is dropped for the garbage collector. reset() puts it
	 * back to the factory's settings before another caller reuses it.
	 */
	static void returnDocumentBuilderToPool(DocumentBuilder builder) {
		if(documentBuilderPool.size()<=DOCUMENT_BUILDER_POOL_MAX_SIZE) {
			builder.reset();
			documentBuilderPool.add(builder);
		}
	}

	public static String toString(Object object, String contentType) throws Exception {
		return toString(object, contentType, false);
	}

	/**
	 * A Document becomes XML text only for an XML content type; any other DataBinder-serializable
	 * object becomes XML or JSON; any other non-null object becomes its toString(). The result is
	 * null for a null object, a Document with a non-XML type, or a serializable object with any
	 * other content type.
	 */
	public static String toString(Object object, String contentType, boolean pretty) throws Exception {
		if(object instanceof Document) {
			if("text/xml".equals(contentType) || "application/xml".equals(contentType)) {
				Document doc=(Document)object;
				StringWriter writer=new StringWriter();
				// Read into a local so that the null check and the use see the same factory.
				TransformerFactory factory=transformerFactory;
				if(factory==null) {
					factory=TransformerFactory.newInstance();
					transformerFactory=factory;
				}
				Transformer tranformer=factory.newTransformer();
				if(pretty) {
					tranformer.setOutputProperty(OutputKeys.INDENT, "yes");
					// Output property read by Xalan-based transformers, such as the JDK's default,
					// which sets two-space indentation.
					tranformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				}
				tranformer.transform(new DOMSource(doc), new StreamResult(writer));
				return writer.toString();
			}
		} else if(object!=null && DataBinder.isSerializable(object)) {
			if("text/xml".equals(contentType) || "application/xml".equals(contentType))
				return DataBinder.toXML(object);
			else if("application/json".equals(contentType) || "text/json".equals(contentType))
				return DataBinder.toJSON(object);
			else
				return null;
		} else if(object!=null)
			return object.toString();
		else
			return null;
		// Reached only by a Document whose content type is not XML.
		return null;
	}


	/**
	 * Each verb overload forwards to invoke and passes null for whatever params, headers or body
	 * it does not take, with contentOnly false.
	 */
	public Response DELETE(String path) throws Exception {
		return invoke("DELETE", false, path, null, null, null);
	}

	public Response DELETE(String path, String[][] params) throws Exception {
		return invoke("DELETE", false, path, params, null, null);
	}

	public Response DELETE(String path, String[][] params, String[][] headers) throws Exception {
		return invoke("DELETE", false, path, params, headers, null);
	}

	public Response GET(String path) throws Exception {
		return invoke("GET", false, path, null, null, null);
	}

	public Response GET(String path, String[][] params) throws Exception {
		return invoke("GET", false, path, params, null, null);
	}

	public Response GET(String path, String[][] params, String[][] headers) throws Exception {
		return invoke("GET", false, path, params, headers, null);
	}

	public Response HEAD(String path) throws Exception {
		return invoke("HEAD", false, path, null, null, null);
	}

	public Response HEAD(String path, String[][] params) throws Exception {
		return invoke("HEAD", false, path, params, null, null);
	}

	public Response HEAD(String path, String[][] params, String[][] headers) throws Exception {
		return invoke("HEAD", false, path, params, headers, null);
	}

	public Response POST(String path) throws Exception {
		return invoke("POST", false, path, null, null, null);
	}

	public Response POST(String path, Object object) throws Exception {
		return invoke("POST", false, path, null, null, object);
	}

	public Response POST(String path, String[][] params) throws Exception {
		return invoke("POST", false, path, params, null, null);
	}

	public Response POST(String path, String[][] params, Object object) throws Exception {
		return invoke("POST", false, path, params, null, object);
	}

	public Response POST(String path, String[][] params, String[][] headers) throws Exception {
		return invoke("POST", false, path, params, headers, null);
	}

	public Response POST(String path, String[][] params, String[][] headers, Object object) throws Exception {
		return invoke("POST", false, path, params, headers, object);
	}

	/**
	 * Differs from POST only by passing contentOnly true; what that flag does is up to the
	 * transport's invoke.
	 */
	public Response POST_MESSAGE(String path) throws Exception {
		return invoke("POST", true, path, null, null, null);
	}

	public Response POST_MESSAGE(String path, Object object) throws Exception {
		return invoke("POST", true, path, null, null, object);
	}

	public Response POST_MESSAGE(String path, String[][] params) throws Exception {
		return invoke("POST", true, path, params, null, null);
	}

	public Response PUT(String path) throws Exception {
		return invoke("PUT", false, path, null, null, null);
	}

	public Response PUT(String path, Object object) throws Exception {
		return invoke("PUT", false, path, null, null, object);
	}

	public Response PUT(String path, String[][] params) throws Exception {
		return invoke("PUT", false, path, params, null, null);
	}


	public Response PUT(String path, String[][] params, String[][] headers, Object object) throws Exception {
		return invoke("PUT", false, path, params, headers, object);
	}

	public abstract void close() throws Exception;

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Set from the X-token header of a 200 response and sent in place of the password until
	 * expires has passed.
	 */
	protected String token;
	/**
	 * Compared with System.currentTimeMillis() before each request; starting at -1, the first
	 * check always finds it passed.
	 */
	protected long expires=-1;

	public String getToken() {
		return token;
	}

	/**
	 * Leading part removed from request paths before they reach the transport; setContextPath sets
	 * it.
	 */
	protected String contextPath;
	protected String login;
	protected String password;
	/**
	 * When true, invoke prints the request and response to standard output, with token and
	 * password values masked.
	 */
	protected boolean debug;

	/**
	 * Steps in order: check and normalize the path, choose credential headers, print debug output,
	 * encode the body, call the transport, keep the token from a 200 response, print the response.
	 */
	public Response invoke(String method, boolean contentOnly, String path, String[][] params, String[][] headers, Object object) throws Exception {
		//
		// Check path
		//
		if(path.indexOf('?')>=0)
			throw new IllegalArgumentException("Illegal path specified. Path cannot contain '?'. Use params parameter to specify paramaters.");

		// Adds a leading slash so the contextPath prefix test lines up: "users" becomes "/users",
		// and an empty path stays empty.
		if(path.length()>0 && path.charAt(0)!='/')
			path="/"+path;
		// Example with contextPath "/rest": "/rest/users" becomes "/users", while "/api/users" is
		// passed unchanged.
		String relativePath=contextPath!=null && path.startsWith(contextPath)?
				path.substring(contextPath.length()):path;

		// 
		// If login is specified and no login or token headers specified then install
		//
		String[][] contextHeaders=null;
		if(login!=null) {
			boolean found=false;
			// Each row's first element is its name; an X-login or X-token row (any case) in params
			// or headers means the caller supplied credentials, so none are added.
			for(String[][] lists:new String[][][]{params, headers}) {
				if(lists!=null) {
					for(String[] list:lists) {
						if(list[0].equalsIgnoreCase("X-login")||list[0].equalsIgnoreCase("X-token")) {
							found=true;
							break;
						}
					}
				}
				if(found)
					break;
			}

			if(!found) {
				long now=System.currentTimeMillis();
				// Sends the login and password with a requested lifetime of 1800000 ms when no
				// token is held or its expiry has passed; otherwise sends the login with the
				// cached token.
				if(token==null || now>expires) {
					contextHeaders=new String[][]{
							{"X-login", login},
							{"X-password", password},
							{"X-expires", Long.toString(30L*60L*1000L) },	// 1/2 hour
					};
				} else {
					contextHeaders=new String[][]{
							{"X-login", login},
							{"X-token", token},
					};
				}
			}
		}

		//
		// Write headers
		//
		if(debug) {
			System.out.println("===== Start =====");
			System.out.println(method+" "+relativePath);
			if(contextHeaders!=null || headers!=null) {
				System.out.println("Headers:");
				// Caller headers print before the generated credential headers.
				for(String[][] hdrs:new String[][][]{headers, contextHeaders}) {
					if(hdrs!=null)
						for(String[] hdr:hdrs)
							System.out.println("    "+hdr[0]+" : "+debugValue(hdr[0], hdr[1]));
				}
			}

			if(params!=null) {
				System.out.println("Params:");
				// A parameter with a null value prints as "<not sent>".
				for(String[] param:params)
					System.out.println("    "+param[0]+" : "+(param[1]==null?"<not sent>":debugValue(param[0], param[1])));
			}
		}

		//
		// Create content
		//
		String contentType;
		String characterEncoding;
		byte[] data;
		// Encoding depends on the runtime type, checked in this order: File, then Document or
		// DataBinder-serializable (XML), String (text/plain), byte[] (no type), other Serializable
		// (Java serialization); any other type raises IllegalArgumentException.
		if(object!=null) {
			if(debug)
				System.out.println("Body:");
			if(object instanceof File) {
				File file=(File)object;
				// Content type guessed from the file name through the JDK's file name map; it may
				// be null.
				String guessedContentType=URLConnection.getFileNameMap().getContentTypeFor(file.getAbsolutePath());
				if(guessedContentType!=null && guessedContentType.matches("(^text/.*)|(.*xml.*)|(.*json.*)")) {
					StringBuilder sb=new StringBuilder();
					Reader reader=new InputStreamReader(new FileInputStream(file), "UTF-8");
					for(char[] cbuf=new char[1024], buf=cbuf; true;) {
						int read=reader.read(buf);
						if(read<=0) {
							break;
						} else
							sb.append(buf, 0, read);
					}
					reader.close();
					data=sb.toString().getBytes("UTF-8");
					characterEncoding="UTF-8";
					contentType=guessedContentType;
				} else {
					ByteArrayOutputStream bos=new ByteArrayOutputStream();
					InputStream is=new FileInputStream(file);
					for(byte[] buf=new byte[1024];true;) {
						int read=is.read(buf);
						if(read<=0)
							break;
						else
							bos.write(buf, 0, read);
					}
					is.close();
					data=bos.toByteArray();
					characterEncoding=null;
					contentType=guessedContentType;
				}
				if(debug)
					System.out.println("binary content "+data.length+" bytes, contentType="+contentType);
			} else if(object instanceof Document || DataBinder.isSerializable(object)) {
				// Documents and DataBinder-bound objects are always sent as XML, never as JSON.
				String xml=toString(object, "text/xml");
				data=xml.getBytes("UTF-8");
				characterEncoding="UTF-8";
				if(debug)
					System.out.println(xml);
				contentType="text/xml";
			} else if(object instanceof String) {
				data=((String)object).getBytes("UTF-8");
				characterEncoding="UTF-8";
				if(debug)
					System.out.println(object);
				contentType="text/plain";
			} else if(object instanceof byte[]) {
				// The array is sent as given, with neither content type nor charset.
				data=(byte[])object;
				characterEncoding=null;
				contentType=null;
			} else if(object instanceof Serializable) {
				// Strings and byte arrays are also Serializable, so this branch has to stay after
				// their checks to keep their plain encodings.
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				ObjectOutputStream oos=new ObjectOutputStream(bos);
				oos.writeObject(object);
				oos.close();
				data=bos.toByteArray();
				characterEncoding=null;
				contentType="application/x-java-serialized-object";
				if(debug)
					System.out.println("Java serialized");
			} else if(object==null) {
				data=null;
				characterEncoding=null;
				contentType=null;
			} else
				throw new IllegalArgumentException("Cannot toXML source ..."+object.getClass());
		} else {
			data=null;
			contentType=characterEncoding=null;
		}


		//
		// Transport layer invoke
		//
		Response response=invoke(contextHeaders, method, contentOnly, relativePath, params, headers, data, contentType, characterEncoding);

		//
		// Store token and expiry returned by the server
		//
		if(response.status==200) {
			// Only a 200 response updates the token and expiry, so other statuses keep the earlier
			// values; a non-numeric X-expires makes Long.parseLong throw NumberFormatException out
			// of invoke.
			if(response.headers.containsKey("X-token"))
				token=(String)response.headers.get("X-token");
			if(response.headers.containsKey("X-expires")) {
				String expireStr=(String)response.headers.get("X-expires");
				if(expireStr!=null)
					expires=Long.parseLong(expireStr);
			}
		}

		//
		// Debug
		//
		if(debug) {
			System.out.println("----- Response -----");
			System.out.println("Status: "+response.status);
			System.out.println("Error Message: "+(response.errorMessage!=null?response.errorMessage:""));
			if(response.headers!=null) {
				System.out.println("Headers:");
				// Header names are sorted so the debug listing has a fixed order.
				String[] names=response.headers.keySet().toArray(new String[0]);
				Arrays.sort(names);
				for(String name:names)
					System.out.println("    "+name+": "+(response.headers.get(name)!=null?debugValue(name,response.headers.get(name)):""));
			}

			System.out.println("ContentType: "+response.contentType);
			// XML bodies are parsed again and pretty-printed; other types that are not text-like
			// print only their byte count, while text, JSON and other XML-like types print as a
			// string.
			if("text/xml".equals(response.contentType) || "application/xml".equals(response.contentType)) {
				System.out.println("Content ["+response.contentType+"]:");
				System.out.println(response.getContentAsByteArray()!=null&&response.getContentAsByteArray().length==0?
						"** empty body **":
							toString(getDocument(response.getContentAsString()), "text/xml", true));
			} else if((response.getContentAsByteArray()==null || response.contentType==null ||
					!response.contentType.matches("(^text/.*)|(.*xml.*)|(.*json.*)")) &&
					!"application/json".equals(response.contentType)) {
				System.out.println("Content [byteArray="+(response.getContentAsByteArray()==null?"null":response.getContentAsByteArray().length+" bytes")+"]:");
			} else {
				System.out.println("ContentAsString [contentType="+response.contentType+"]:");
				System.out.println(response.getContentAsByteArray()==null||response.getContentAsByteArray().length==0?
						"** empty body **":
							response.getContentAsString());
			}
			if(response.dataObject!=null)
				System.out.println("Content [java object reference:"+response.dataObject.getClass().getName()+"]:"+response.dataObject.toString());
			System.out.println("===== End =====");
		}
		return response;
	}

	/**
	 * Transport hook: gets the generated credential headers apart from the caller's, the path with
	 * contextPath removed, and the encoded body; the returned Response must have headers set
	 * whenever its status is 200, because invoke reads them then.
	 */
	protected abstract Response invoke(String[][] contextHeaders, String method, boolean contentOnly, String path, String[][] params, String[][] headers,
			byte[] data, String contentType, String characterEncoding) throws Exception;

	/**
	 * Only stores the credentials; the next invoke uses them, and nothing is sent here.
	 */
	public void login(String login, String password) {
		this.login=login;
		this.password=password;
	}

	/**
	 * Fields are filled by the transport in this package; the public dataObject caches the decoded
	 * body for getObject.
	 */
	public static class Response {
		int status;
		String errorMessage;
		Map<String, Object> headers;
		String contentType;
		String characterEncoding;
		public Response() {
		}

		byte[] data;
		public Object dataObject;

		public String getCharacterEncoding() {
			return characterEncoding;
		}

		/**
		 * When only a decoded object is held, the bytes are built once by serializing it to XML
		 * and kept in data; a serialization failure surfaces as IllegalStateException.
		 */
		public byte[] getContentAsByteArray() {
			if(data==null && dataObject!=null)
				try {
					data=RestClient.toString(dataObject, "text/xml").getBytes("UTF-8");
				} catch(Exception e) {
					throw new IllegalStateException("Serialization exception", e);
				}
			return data;
		}

		/**
		 * Decodes with the response's charset, or UTF-8 when it is null; any failure, such as an
		 * unknown charset, returns null instead of throwing.
		 */
		public String getContentAsString() {
			try {
				if(data==null && dataObject!=null)
					getContentAsByteArray();
				if(data==null)
					return null;
				else
					return new String(data, characterEncoding==null?"UTF-8":characterEncoding);
			} catch(Exception e) {
				return null;
			}
		}

		public String getContentType() {
			return contentType;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public Object getHeader(String name) {
			return headers.get(name);
		}

		public Map<String, Object> getHeaderMap() {
			return headers;
		}

		public int getStatus() {
			return status;
		}
	}

	/**
	 * A null argument selects "/rest".
	 */
	void setContextPath(String contextPath) {
		this.contextPath=contextPath==null?"/rest":contextPath;
	}
}
