/*
 * Routes REST calls to registered resource objects and runs them through authentication, hooks and
 * error mapping. set() builds a tree of PathNode objects keyed by path segment and HTTP method,
 * and resolve() walks that tree for an inbound path, collecting ancestor resources, path variables
 * and any wildcard remainder. service(RestfulRequest, RestfulResponse) finds the user through
 * gates or the shared token cache, runs before hooks, the endpoint and after hooks, and turns
 * exceptions into HTTP status codes. The constructor creates gates, registers resources, then
 * fills null fields through getObject. Another service overload drives the same pipeline
 * in-process with stub servlet objects and captures the output in a RestClient.Response.
 */
package com.elnotra.rest.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

import org.apache.commons.logging.Log;

/**
 * The concrete subclass is itself registered as a resource, so endpoints declared on it are routed
 * like those of any other resource class.
 */
public abstract class RestService {

	/**
	 * Sent as the WWW-Authenticate challenge on 401 responses so clients answer with Basic
	 * credentials.
	 */
	static final String BASIC_REALM = "Basic realm=\"Restricted\"";
	public static String ROOT_PATH = "[partner]";
	private static final Log log = RestClient.getLog(RestService.class);
	/**
	 * Delegate behind every RestServiceRequest; any servlet request method the in-process request
	 * does not override reaches this handler and throws IllegalStateException naming the method,
	 * instead of quietly returning a default.
	 */
	private static Object HTTP_SERVLET_REQUEST_OBJECT = Proxy.newProxyInstance(
		RestService.class.getClassLoader(),
		new Class[]
		{
			HttpServletRequest.class ,
		},
		new InvocationHandler()
		{
			@Override
			public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				throw new IllegalStateException(
					method.getDeclaringClass() + "->" + method.getName() + " not implemented!!");
			}
		});

	/**
	 * Same role as the request proxy, for the in-process RestServiceResponse: every response
	 * method it does not override throws IllegalStateException.
	 */
	private static Object HTTP_SERVLET_RESPONSE_OBJECT = Proxy.newProxyInstance(
		RestService.class.getClassLoader(),
		new Class[]
		{
			HttpServletResponse.class,
		},
		new InvocationHandler()
		{
			@Override
			public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				throw new IllegalStateException(
					method.getDeclaringClass() + "->" + method.getName() + " not implemented!!");
			}
		});

	/**
	 * Found by reflection so Base64 decoding works on whichever runtime offers one of these
	 * classes; either field may stay null.
	 */
	private static Class jdkDataConverter;
	private static Class androidBase64;

	/**
	 * Each lookup is tried on its own and a missing class is ignored, leaving its field null; with
	 * both null, decodeBase64 returns null and Basic credentials are ignored.
	 */
	static
	{
		try
		{
			jdkDataConverter = Class.forName("javax.xml.bind.DatatypeConverter");
		}
		catch (Exception ex)
		{

		}

		try
		{
			androidBase64 = Class.forName("android.util.Base64");
		}
		catch (Exception ex)
		{
		}
	}

	private List<RestUser.UserType> accessTypes;
	/**
	 * Root of the routing tree; its id is "" and its method entries hold resources registered with
	 * no path, such as the pattern "GET".
	 */
	PathNode rootPathNode = new PathNode("");
	/**
	 * Keyed by the whole pattern passed to set, such as "GET users/[id]"; registering the same
	 * pattern again replaces both this entry and the tree node's method entry.
	 */
	Map<String,ResourceIf> path2ResourceMap = new HashMap<String,ResourceIf>();
	/**
	 * Keyed by GateIf.getName(), so of two gates with the same name only the one created last is
	 * kept.
	 */
	Map<String,GateIf> gatesName2InstanceMap = new HashMap<String, GateIf>();
	List<ResourceImpl> resourceImpls = null;
	Map<Class<?>, Method[]> getByIds = new HashMap<Class<?>, Method[]>();
	/**
	 * One cache for every request thread; its own lock guards compound updates (see service and
	 * UserTokenCache).
	 */
	UserTokenCache userTokenCache = new UserTokenCache();
	/**
	 * A copy of the map given to the constructor, or null; read by getObject for field injection
	 * and by getPreference.
	 */
	Map<String,Object> userData;

	/**
	 * No gates, extra resources or user data: only the subclass and ApiResource get registered,
	 * and with no gates service never authenticates.
	 */
	public RestService()
	{
		this(null, null, null);
	}

	/**
	 * The order matters: gates are created first, then every resource is registered (which fills
	 * path2ResourceMap through set), and only then are fields injected, so getObject can see every
	 * gate and resource as a candidate.
	 */
	public RestService(String[] gateClassNames, String[] resourceClassNames, Map<String, Object> userData)
	{
		this.userData = (userData != null) ? new HashMap<String, Object>(userData) : null;

		if (gateClassNames != null)
		{
			for (String gateClassName : gateClassNames)
			{
				try
				{
					// Each gate class needs a public no-arg constructor; a class that fails to
					// load, construct or cast is logged and skipped, and the remaining gates are
					// still created.
					GateIf gate = (GateIf)Class.forName(gateClassName).newInstance();
					gatesName2InstanceMap.put(gate.getName(), gate);
				}
				catch (Exception ex)
				{
					log.error(ex.getMessage(), ex);
				}
			}
		}

		// Registers the endpoints of the concrete subclass first, then any classes named by the
		// caller, and ApiResource last.
		ResourceImpl.initRest(this.getClass().getName(), this);
		if (resourceClassNames != null)
			ResourceImpl.initRest(resourceClassNames, this);

		ResourceImpl.initRest(ApiResource.class.getName(), this);

		ResourceImpl.updateResourceImplList(this);

		// Keyed by class, so each resource class is injected once: several patterns served by one
		// class give a single entry, the last one seen, and the service itself is included even
		// with no endpoints.
		Map<Class<?>,Object> restResources = new HashMap<Class<?>,Object>();
		restResources.put(this.getClass(), this);
		for (Map.Entry<String,ResourceIf> entry : path2ResourceMap.entrySet())
		{
			Object resource;
			// A ResourceImpl wraps the user's object in its resource field; injection targets that
			// object, not the wrapper.
			if (entry.getValue() instanceof ResourceImpl)
				resource = ((ResourceImpl)entry.getValue()).resource;
			else
				resource = entry.getValue();

			restResources.put(resource.getClass(), resource);
		}

		// Gates are injected before resources.
		Collection<?>[] classInstanceList = new Collection[] {
			gatesName2InstanceMap.values(),
			restResources.values(),
		};

		/** Inject null, non-final, non-static fields declared in the gate and resource classes */
		for (int i = 0; i < classInstanceList.length; ++i)
		{
			for (Object classInstance : classInstanceList[i])
			{
				try
				{
					// getDeclaredFields lists only fields declared on the class itself, so fields
					// inherited from superclasses are never injected.
					for (Field field : classInstance.getClass().getDeclaredFields())
					{
						// Lets private fields be read and written.
						field.setAccessible(true);

						/** Final and static fields are not injected. */
						if ((field.getModifiers() & Modifier.FINAL) != 0 || (field.getModifiers() & Modifier.STATIC) != 0)
							continue;

						// A field already set by an initializer or constructor is left alone; when
						// getObject finds nothing the field simply stays null.
						if (field.get(classInstance) == null)
						{
							// The field name is tried first as a userData key, then the field type
							// is matched; see getObject.
							Object target = getObject(field.getType(), field.getName());
							field.set(classInstance, target);
						}
					}
				}
				catch (IllegalAccessException ex)
				{
					// An access failure stops the remaining fields of this instance only; the
					// other instances are still injected.
					log.error(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Returns null when neither decoder class was found or decoding throws; service then treats
	 * the Authorization header as carrying no credentials.
	 */
	private byte[] decodeBase64(String string)
	{
		byte[] data = null;
		try
		{
			if (jdkDataConverter != null)
			{
				data = (byte[])jdkDataConverter.getMethod("parseBase64Binary", String.class).
					invoke(null, string);
			}
			else if (androidBase64 != null)
			{
				data = (byte[])androidBase64.getMethod("decode", String.class, int.class).
					invoke(null, string, 0);
			}
		}
		catch (Exception ex)
		{
		}

		return data;
	}

	/**
	 * Drops the session that the in-process service stored in a disconnected client's attribute
	 * map and invalidates it, clearing its server-side attributes; a null map or missing session
	 * does nothing.
	 */
	void clientClosed(String partitionClientID, Map<String,Object> attributeMap)
	{
		if (attributeMap != null)
		{
			RestServiceSession restServiceSession = (RestServiceSession)attributeMap.remove(RestServiceSession.class.getName());
			if (restServiceSession != null)
				restServiceSession.invalidate();
		}
	}

	public List<RestUser.UserType> getAccessTypes()
	{
		return accessTypes;
	}

	Map<String,GateIf> getGates()
	{
		return gatesName2InstanceMap;
	}

	/**
	 * Looks for a value in a fixed order: the service itself, then a userData entry with this
	 * name, then an assignable userData value, then a resource, then a gate, each later source
	 * tried only when the earlier ones found nothing. Returns null if nothing matches.
	 */
	protected <T> T getObject(Class<T> type, String name)
	{
		@SuppressWarnings("unchecked")
		T target = null;

		// Both tests are needed: the first limits this to service types, the second makes sure
		// this instance really is of the requested type, so a field typed as another RestService
		// subclass is not given this.
		if (RestService.class.isAssignableFrom(type) && type.isAssignableFrom(getClass()))
			target = (T)this;
		else if (name != null && userData != null && userData.containsKey(name))
		{
			// A named entry is returned as stored, even when its value is null, and without any
			// type check.
			target = (T)userData.get(name);
		}
		else
		{
			/**
			 * Find most specific matching object in user data supplied to constructor.
			 */
			if (userData != null)
			{
				// Null values are skipped; the first assignable value is taken, and the search
				// stops at once when a value whose class equals type exactly is found.
				for (Object candidateTarget : userData.values())
				{
					if (candidateTarget == null)
						continue;
					else if (type.isAssignableFrom(candidateTarget.getClass()))
					{
						if (target == null || candidateTarget.getClass().isAssignableFrom(target.getClass()))
						{
							target = (T)candidateTarget;

							/** Most specific match */
							if (type.equals(target.getClass()))
								break;
						}
					}
				}
			}

			/** Find most specific matching ResourceIf */
			if (target == null)
			{
				// Each registered value is tested directly and, for a ResourceImpl, through the
				// object it wraps, so a field can be typed as the wrapper or as the user's own
				// resource class.
				for (ResourceIf resourceIf : path2ResourceMap.values())
				{
					Object resource;
					if (type.isAssignableFrom(resourceIf.getClass()))
					{
						if (target != null && !resourceIf.getClass().isAssignableFrom(target.getClass()))
							continue;
						resource = resourceIf;
					}
					else if (resourceIf instanceof ResourceImpl)
					{
						resource = ((ResourceImpl)resourceIf).resource;
						if (!(type.isAssignableFrom(resource.getClass())) ||
							target != null && !resource.getClass().isAssignableFrom(target.getClass()))
							continue;
					}
					else
						continue;

					target = (T)resource;

					/** Most specific match */
					if (type.equals(resource.getClass()))
						break;
				}
			}

			/** Find most specific matching GateIf */
			if (target == null)
			{
				// Gates are tried only when no userData value or resource matched, with the same
				// exact-class early stop.
				for (GateIf gate : gatesName2InstanceMap.values())
				{
					if (type.isAssignableFrom(gate.getClass()))
					{
						if (target == null || gate.getClass().isAssignableFrom(target.getClass()))
						{
							target = (T)gate;

							/** Most specific match */
							if (type.equals(target.getClass()))
								break;
						}
					}
				}
			}
		}

		return target;
	}

	/**
	 * Returns the value stored for key in the user data, or the default value.
	 * 
	 * @return stored or default value
	 */
	<T> T getPreference(String key, T defaultValue)
	{
			/** Retrieve value stored in the user data */
			try
			{
				if (userData != null)
				{
					Object data = userData.get(key);
					// A key mapped to null is treated like a missing key and yields defaultValue.
					if (data != null)
						return (T)data;
				}
			}
			catch (Exception ex)
			{
				// ignore
			}

		return defaultValue;
	}

	/**
	 * Compares the exact runtime class of each registered value, so subclasses and objects wrapped
	 * inside a ResourceImpl do not match; returns null when none matches and throws
	 * IllegalArgumentException when two registered values match.
	 */
	ResourceIf getResource(Class<?> type)
	{
		ResourceIf resourceIf = null;

		Collection<ResourceIf> resourceList = path2ResourceMap.values();
		for (ResourceIf resource : resourceList)
		{
			if (resource.getClass().equals(type))
			{
				if (resourceIf != null)
					throw new IllegalArgumentException("multiple instances of " + type + " found");
				else
					resourceIf = resource;
			}
		}

		return resourceIf;
	}

	Collection<ResourceIf> getResources()
	{
		// A live view: resources registered later through set show up in it.
		return path2ResourceMap.values();
	}

	/**
	 * Walks the tree one segment at a time. With "GET users" and "GET users/[id]" registered, GET
	 * /users/42 splits into [users, 42]; two segments add the root's GET resource (possibly null);
	 * "users" matches its literal node and adds that node's GET resource; "42" matches the
	 * variable node and is recorded; the final node's GET resource is added, giving id=42. Returns
	 * null when a segment has no matching child.
	 */
	protected RequestPath resolve(String method, String pathInfo)
	{
		RequestPath requestPath = new RequestPath();
		PathNode node = rootPathNode;
		List<String> pathVars = new ArrayList<String>();
		// pathInfo is expected to start with "/"; its first character is dropped without a check.
		String path = (pathInfo == null || pathInfo.length() == 0) ? "" : pathInfo.substring(1); // discard leading "/"

		if (path.length() != 0)
		{
			List<String> pathItems = new ArrayList<String>();
			// StringTokenizer skips empty tokens, so "/a//b/" gives [a, b]; repeated or trailing
			// slashes never create empty segments.
			StringTokenizer toker = new StringTokenizer(path, "/");
			while (toker.hasMoreTokens())
				pathItems.add(toker.nextToken());

			/** If at least one more path item, add GET "" node */
			if (pathItems.size() > 1)
				requestPath.addResource(node.getResource("GET"));

			for (int i = 0; i < pathItems.size(); ++i)
			{
				String pathItem = pathItems.get(i);

				// Each segment is decoded after splitting, so an encoded slash stays inside its
				// segment instead of starting a new one.
				try {pathItem = URLDecoder.decode(pathItem, "UTF-8");}catch (UnsupportedEncodingException ex){}

				PathNode parentNode = node;
				node = null;
				// Children keep literal ids ahead of variables and wildcards (see PathNode.add),
				// so a literal match at this level beats a variable.
				for (PathNode child : parentNode.children)
				{
					if (child.matches(pathItem))
					{
						node = child;
						break;
					}
				}

				if (node == null)
					return null;

				/**
				 * Handle wild card. This code assumes wild card terminates path.
				 */
				if (node.id == "*") // reference compare OK
				{
					StringBuilder remainder = new StringBuilder(pathItem);
					while (++i < pathItems.size())
					{
						String item = pathItems.get(i);
						try {item = URLDecoder.decode(item, "UTF-8");}catch (UnsupportedEncodingException ex){}
						remainder.append("/").append(item);
					}
					requestPath.setRemainder(remainder.toString());
				}
				else if (node.id == null)
					pathVars.add(pathItem);

				// Every node except the last adds its GET resource as an ancestor; the last node's
				// resource for the requested method is added after the loop. After a wildcard, i
				// equals the size and nothing is added here.
				if (i < pathItems.size() - 1)
				{
					requestPath.addResource(node.getResource("GET"));
				}
			}
		}

		// The final node's registered methods; service uses them for the 405 check and the Allow
		// header.
		requestPath.setMethods(node.getMethods());

		ResourceIf resource;
		// With an empty path this is the root's entry; it may be null, and the null is still added
		// to the resource list.
		resource = node.getResource(method);
		requestPath.addResource(resource);

		// Variable names are looked up per resource, because "GET a/[id]" and "PUT a/[key]" share
		// one node yet name their variable differently.
		if (resource != null && !pathVars.isEmpty())
		{
			String[] pathVarNames = node.getPathVarNames(resource);
			// Both the values and the names count the variable nodes on the same path, so index n
			// pairs each value with its name.
			for (int n = 0; n < pathVarNames.length; ++n)
				requestPath.setPathVar(pathVarNames[n], pathVars.get(n));
		}

		return requestPath;
	}

	/**
	 * @param user
	 * @param method
	 * @param pathInfo
	 * @param request
	 * @param response
	 * @throws Exception 
	 */
	void route(RestUser user, String method, String pathInfo, RestfulRequest request, RestfulResponse response)
		throws Exception
	{
		/**
		 * Resolves and invokes another path, restoring the prior request path afterwards.
		 */

		RequestPath priorRequestPath = request.requestPath;

		try
		{
			// The finally block restores the caller's path even when resolving, the gate check or
			// the call throws, so the outer request keeps its own path variables.
			request.requestPath = resolve(method, pathInfo);

			ResourceIf resource = request.requestPath.getResource();
			// Any gate failure here gives 401 with the Basic challenge, whether or not a user is
			// present.
			if (!(resource.passesGates(user, request)))
				throw new HttpCodeException(HttpServletResponse.SC_UNAUTHORIZED, "Forbidden",
					null, new String[][] {{"WWW-Authenticate","Basic realm=\"Restricted\""}}, null, null);

			resource.invoke(user, request, response);
		}
		finally
		{
			request.requestPath = priorRequestPath;
		}
	}

	@Deprecated
	protected RestClient.Response service(
		String contextPath,
		Map<String,Object> serverAttributeMap,
		String method,
		String path,
		Map<String,String> parameterMap,
		Map<String,Object> headerMap,
		byte[] requestData,
		String requestContentType,
		String requestCharacterEncoding)
		throws Exception
	{
		// Passes false, so a resource calling setResponseObject gets an IllegalStateException.
		return service(contextPath, serverAttributeMap, method, path, parameterMap, headerMap, requestData, requestContentType,
			requestCharacterEncoding, false);
	}

	/**
	 * Runs the full pipeline without a servlet container: a stub request serves the given strings,
	 * maps and body, a stub response writes into a byte buffer and records status, headers and
	 * encoding in the returned RestClient.Response. headerMap and paramMap must not be null, since
	 * the stub reads them directly, and getHeader already runs during construction when
	 * contentType is null.
	 */
	protected RestClient.Response service(
		final String contextPath,
		final Map<String,Object> clientAttributeMap,
		final String method,
		final String path,
		final Map<String,String> paramMap,
		final Map<String,Object> headerMap,
		final byte[] data,
		final String contentType,
		final String characterEncoding,
		final boolean supportsJavaObjectResponse)
		throws Exception
	{
		HttpServletRequest servletRequest = new RestServiceRequest()
		{
			// Fetched from clientAttributeMap on the first getSession call and then kept for the
			// rest of this request.
			RestServiceSession session = null;
			// Serves the body one byte at a time; & 0xFF turns negative bytes into 128..255, so
			// only the end of data returns -1. With null data, getInputStream returns null.
			ServletInputStream sis =
				(data == null) ? null :
				new ServletInputStream()
				{
					int location = 0;

					public int read() throws IOException
					{
						return (data != null && location < data.length) ? data[location++] & 0xFF : -1;
					}
				};

			String requestContentType;
			String requestCharacterEncoding;
			{
				// A contentType argument wins; otherwise the Content-Type header is split, so
				// "text/plain; charset=UTF-8" gives type "text/plain" and encoding "UTF-8",
				// replacing the characterEncoding argument. A charset is taken only when it is the
				// first parameter.
				this.requestContentType = contentType;
				this.requestCharacterEncoding = characterEncoding;

				if (contentType == null)
				{
					this.requestContentType = this.getHeader("Content-Type");
					if (this.requestContentType != null)
					{
						int semi = this.requestContentType.indexOf(';');
						if (semi >= 0)
						{
							String params = this.requestContentType.substring(semi + 1).trim();
							if (params.startsWith("charset="))
								this.requestCharacterEncoding = params.substring("charset=".length());
							this.requestContentType = this.requestContentType.substring(0, semi).trim();
						}
					}
				}
			}
			// Request attributes live only for this call and are separate from the session.
			HashMap<String,Object> attributeMap = new HashMap<String,Object>();

			public Object getAttribute(String key)
			{
				return attributeMap.get(key);
			}

			public Enumeration getAttributeNames()
			{
				return new Vector<String>(attributeMap.keySet()).elements();
			}

			public String getCharacterEncoding()
			{
				return requestCharacterEncoding;
			}

			public int getContentLength()
			{
				return (data != null) ? data.length : 0;
			}

			public String getContentType()
			{
				return requestContentType;
			}

			// With no cookies, a cookie can never supply X-token on this path.
			public Cookie[] getCookies(){return null;}

			public ServletInputStream getInputStream() throws IOException
			{
				return sis;
			}

			public Locale getLocale()
			{
				// getLocales always returns at least one element (the default locale when nothing
				// was parsed), so nextElement does not fail.
				return (Locale)(getLocales().nextElement());
			}

			// Gates see this fixed loopback address as the remote address for in-process calls.
			public String getRemoteAddr(){return "127.0.0.1";}
			public String getRemoteHost(){return "localhost";}

			public String getServletPath()
			{
				return "";
			}

			public HttpSession getSession()
			{
				return getSession(true);
			}

			// With create false this returns a session stored under the RestServiceSession class
			// name in clientAttributeMap, or null; with create true it makes a session backed by
			// the client map. The end of the outer service writes the session back.
			public HttpSession getSession(boolean create)
			{
				if (session == null)
				{
					if (clientAttributeMap != null)
						session = (RestServiceSession)clientAttributeMap.get(RestServiceSession.class.getName());

					if (session == null && create)
						session = new RestServiceSession(clientAttributeMap);
				}
				return session;
			}

			public String getContextPath()
			{
				return contextPath;
			}

			public String getMethod()
			{
				return method;
			}

			public String getPathInfo()
			{
				return path;
			}

			public long getDateHeader(String key)
			{
				Object obj = headerMap.get(key);
				// A String is parsed as a long (non-numeric text throws NumberFormatException), a
				// Number is converted, and a missing header gives -1.
				return (obj instanceof String) ? Long.parseLong((String)obj) :
					(obj instanceof Number) ? ((Number)obj).longValue() :
					-1L;
			}

			public String getHeader(String key)
			{
				Object obj = headerMap.get(key);
				return (obj == null) ? null : obj.toString();
			}

			public Enumeration getHeaderNames()
			{
				Vector<String> keySet = new Vector<String>();
				keySet.addAll(headerMap.keySet());
				return keySet.elements();
			}

			// Parses Accept-Language: "fr-CH, fr;q=0.9, en;q=0.8, *;q=0.5" gives fr_CH at 1.0, fr
			// at 0.9 and en at 0.8, and "*" is dropped. A parameter not starting with "q=", or an
			// unparsable q, gives quality 0; any other malformed entry is skipped by the catch.
			public Enumeration getLocales()
			{
				String acceptLanguage = (String)headerMap.get("Accept-Language");
				SortedMap<Double,List<Locale>> qualityCodeLocales = new TreeMap<Double,List<Locale>>();

				if (acceptLanguage != null)
				{
					StringTokenizer stringTokenizer = new StringTokenizer(acceptLanguage, ",");
					while (stringTokenizer.hasMoreTokens())
					{
						try
						{
							String[] codeQuality = stringTokenizer.nextToken().trim().split(";", 2);
							if (codeQuality.length > 0)
							{
								String[] language = codeQuality[0].split("-");
								Locale locale = "*".equals(language[0]) ?
									null :
									new Locale(language[0], (language.length > 1) ? language[1] : "");

								/** Reference for treeMap implicit cast */
								Double quality = 1.0D;

								if (codeQuality.length > 1)
								{
									String q = codeQuality[1];
									quality = 0.0D;
									if (q.startsWith("q="))
									{
										try
										{
											quality = Double.valueOf(q.substring(2));
										}
										catch (NumberFormatException ex)
										{
											// ignore
										}
									}
								}

								if (locale != null)
								{
									List<Locale> localeList = qualityCodeLocales.get(quality);
									if (localeList == null)
									{
										localeList = new ArrayList<Locale>();
										qualityCodeLocales.put(quality, localeList);
									}
									localeList.add(locale);
								}
							}
						}
						catch (Exception ex)
						{
						}
					}
				}

				// A TreeMap iterates keys in ascending order, and each group is inserted at index
				// 0, so the highest quality comes first while each group keeps its own order; the
				// example above gives fr_CH, fr, en.
				Vector<Locale> v = new Vector<Locale>();
				for (List<Locale> localeList : qualityCodeLocales.values())
					v.addAll(0, localeList);

				if (v.isEmpty())
					v.add(Locale.getDefault());

				return v.elements();
			}

			public String getParameter(String key)
			{
				return paramMap.get(key);
			}

			public Enumeration getParameterNames()
			{
				Vector<String> keySet = new Vector<String>();
				keySet.addAll(paramMap.keySet());
				return keySet.elements();
			}

			public boolean isRequestedSessionIdValid()
			{
				// True only for a session that is still valid; invalidate sets serverAttributeMap
				// to null.
				return getSession(false) != null && session.serverAttributeMap != null;
			}

			public void removeAttribute(String key)
			{
				attributeMap.remove(key);
			}

			public void setAttribute(String key, Object value)
			{
				attributeMap.put(key, value);
			}
		};

		RestClient.Response response = new RestClient.Response();
		// Starts empty when a Java object may be the result; the buffer grows as needed either
		// way.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(supportsJavaObjectResponse ? 0 : 32);
		// Stays 200 unless setStatus or sendError changes it.
		response.status = HttpServletResponse.SC_OK;
		response.headers = new HashMap<String, Object>();

		HttpServletResponse servletResponse = new RestServiceResponse(supportsJavaObjectResponse)
		{
			// Stream and writer both end up in baos; the writer encodes with
			// response.characterEncoding.
			ServletOutputStream sos = new ServletOutputStream()
			{
				public void write(int b) throws IOException
				{
					baos.write(b);
				}

				public void write(byte[] b, int off, int len)
				{
					baos.write(b, off, len);
				}
			};
			ServletOutputStream os = null;
			PrintWriter writer = null;
			boolean characterEncodingSet = false;

			public void flushBuffer() throws IOException
			{
				if (writer != null)
					writer.flush();
			}

			// Keeps the servlet rule that a response uses either the stream or the writer: calling
			// the other afterwards throws IllegalStateException.
			public ServletOutputStream getOutputStream() throws IOException
			{
				if (writer != null)
					throw new IllegalStateException();
				if (os == null)
					os = sos;

				return os;
			}

			public boolean isCommitted()
			{
				// Committed once any byte reached the buffer or an object was set; service then
				// stops changing status and headers. Text still held in the writer's buffer does
				// not count until flushed.
				return baos.size() > 0 || response.dataObject != null;
			}

			public void addDateHeader(String key, long date)
			{
				// The header map keeps one value per key, so the add methods replace an earlier
				// value instead of adding a second.
				response.headers.put(key, date);
			}

			public void addHeader(String key, String value)
			{
				response.headers.put(key, value);
			}

			public void addIntHeader(String key, int value)
			{
				response.headers.put(key, value);
			}

			public String getCharacterEncoding()
			{
				// Falls back to ISO-8859-1 while no encoding is set.
				return (response.characterEncoding == null) ? "ISO-8859-1" : response.characterEncoding;
			}

			public String getContentType()
			{
				return response.contentType;
			}

			public PrintWriter getWriter() throws IOException
			{
				if (os != null)
					throw new IllegalStateException();
				if (writer == null)
				{
					// The first getWriter call fixes the encoding, using ISO-8859-1 if none was
					// set; later setCharacterEncoding calls are ignored because the writer now
					// exists.
					if (response.characterEncoding == null)
						response.characterEncoding = "ISO-8859-1";
					writer = new PrintWriter(new OutputStreamWriter(sos, response.characterEncoding));
				}
				return writer;
			}

			public void sendError(int sc) throws IOException
			{
				response.status = sc;
			}

			public void sendError(int sc, String msg) throws IOException
			{
				response.status = sc;
				response.errorMessage = msg;
			}

			public void setCharacterEncoding(String characterEncoding)
			{
				// After getWriter, calls are ignored. Otherwise the Content-Type header is rebuilt
				// if a type is already set, and characterEncodingSet stops a later setContentType
				// charset from overriding this value.
				if (writer == null)
				{
					response.characterEncoding = characterEncoding;
					characterEncodingSet = characterEncoding != null;
					if (response.contentType != null)
						response.headers.put("Content-Type", response.contentType +
							((response.characterEncoding != null) ?
							";charset=" + response.characterEncoding : ""));
				}
			}

			public void setContentLength(int length)
			{
				setHeader("Content-Length", Integer.toString(length));
			}

			// setContentType("application/json; charset=UTF-8") stores "application/json", takes
			// UTF-8 unless a writer exists or an encoding was set explicitly, and writes the
			// header "application/json;charset=UTF-8".
			public void setContentType(String contentType)
			{
				response.contentType = contentType;
				int semi = response.contentType.indexOf(';');
				if (semi >= 0)
				{
					response.contentType = response.contentType.substring(0, semi).trim();

					/** Don't interpret character encoding once the writer exists or the encoding was set explicitly. */
					if (writer == null && !characterEncodingSet)
					{
						String params = contentType.substring(semi + 1).trim();
						if (params.startsWith("charset="))
							response.characterEncoding = params.substring("charset=".length());
					}
				}

				response.headers.put("Content-Type", response.contentType +
					((response.characterEncoding != null) ?
					";charset=" + response.characterEncoding : ""));
			}

			public void setDateHeader(String key, long date)
			{
				response.headers.put(key, date);
			}

			public void setHeader(String key, String value)
			{
				response.headers.put(key, value);
			}

			public void setIntHeader(String key, int value)
			{
				response.headers.put(key, value);
			}

			public void setResponseObject(Object instance)
			{
				// Objects are accepted only when the in-process caller asked for object responses.
				if (!supportsJavaObjectResponse)
					throw new IllegalStateException("Response does not support java object content");

				response.dataObject = instance;
			}

			public void setStatus(int status)
			{
				response.status = status;
			}

			public void setStatus(int status, String status2)
			{
				response.status = status;
				response.errorMessage = status2;
			}
		};

		// Uses the container-style entry point, which catches exceptions, so failures inside
		// resources end up as a status in response instead of being thrown from here.
		service(servletRequest, servletResponse);

		// Flushes the writer so buffered text reaches baos before it is copied.
		servletResponse.flushBuffer();
		
		// When a Java object was set and nothing was written, data stays null; otherwise the bytes
		// are copied, even if there are none.
		if (response.dataObject == null || baos.size() > 0)
			response.data = baos.toByteArray();

		/**
		 * Re-store the session in case it was created. Invalidate if client session store not available.
		 */
		HttpSession session = servletRequest.getSession(false);
		if (session != null)
		{
			// With no client map the session cannot outlast this call, so it is invalidated.
			if (clientAttributeMap != null)
				clientAttributeMap.put(RestServiceSession.class.getName(), session);
			else
				session.invalidate();
		}

		return response;
	}

	/**
	 * @param request
	 * @param response
	 */
	public void service(RestfulRequest request, RestfulResponse response) throws ServletException, IOException
	{
		// Read once so the enter and exit traces always appear as a pair.
		boolean trace = log.isTraceEnabled();
		try
		{
			String xRequestId = null;
			String xToken = null;
			String xLogin = null;
			String xPassword = null;
			long xExpires = 0;
			String authorization = null;
			RestUser requestUser = null;

			/**
			 * Every way out of this method flushes and closes the response, see the finally block.
			 */
			try
			{
				if (trace)
				{
					log.trace("RestService->service enter:" +
						request.getMethod() + " " + request.getPathInfo());
				}

				RequestPath requestPath = null;
				String path = request.getPathInfo();
				if ("HEAD".equals(request.getMethod()))
				{
					/**
					 * HEAD is handled as GET.
					 */
					requestPath = resolve("GET", path);
				}
				else
					requestPath = resolve(request.getMethod(), path);

				/**
				 * If a requested resource is not found, return 404. Return 405
				 * if a resource is found, but HTTP method is not supported by resource.
				 */
				if (requestPath == null)
					throw new HttpCodeException(HttpServletResponse.SC_NOT_FOUND, "No such resource");
				else if (requestPath.getMethods().contains("HEAD".equals(request.getMethod()) ? "GET" : request.getMethod()))
				{
					/**
					 * Get the matching resource for the inbound URL (can be null).
					 */
					request.setRequestPath(requestPath);

					// Set before any resource runs, so these headers are sent on every routed
					// response.
					response.setHeader("X-version","5.5");
					response.setHeader("Cache-Control","no-cache");

					xRequestId = request.getHeader("X-requestID");
					// The client's request ID is sent back URL-encoded.
					if (xRequestId != null)
						response.setHeader("X-requestID", response.urlEncode(xRequestId));

					xToken = request.getHeader("X-token");
					// An X-token header takes precedence over an X-token cookie.
					if (xToken == null)
					{
						Cookie[] cookies = request.getRequest().getCookies();
						if (cookies != null)
						{
							for (Cookie cookie : cookies)
							{
								if ("X-token".equals(cookie.getName()))
								{
									xToken = cookie.getValue();
									break;
								}
							}
						}
					}
					xLogin = request.getHeader("X-login");
					xPassword = request.getHeader("X-password");

					String xExpiresString = request.getHeader("X-expires");

					/**
					 * If basic authentication, fill in login, password or token where no header supplied them.
					 */
					if ((authorization = request.getHeader("Authorization")) != null)
					{
						// For "Basic " plus base64 of "user1:X-token=abc" the login becomes user1
						// and the token abc; "user1:secret" gives the password secret. Header
						// values that are already present are never overwritten, and the split
						// limit of 2 keeps colons inside the password.
						if (authorization.startsWith("Basic "))
						{
							String credentials = authorization.substring("Basic ".length());
							byte[] base64Data = decodeBase64(credentials);
							if (base64Data != null)
							{
								// Decoded with the platform default charset.
								String[] appCredentials = new String(base64Data).split(":",2);
								if (appCredentials.length > 0)
								{
									if (appCredentials[0].length() > 0 && xLogin == null)
										xLogin = appCredentials[0];

									if (appCredentials.length > 1)
									{
										if (appCredentials[1].startsWith("X-token="))
										{
											if (xToken == null)
												xToken = appCredentials[1].substring("X-token=".length());
										}
										else if (appCredentials[1].startsWith("X-password="))
										{
											if (xPassword == null)
												xPassword = appCredentials[1].substring("X-password=".length());
										}
										else
										{
											if (xPassword == null)
												xPassword = appCredentials[1];
										}
									}
								}
							}
						}
					}

					if (xToken != null)
						requestUser = userTokenCache.get(xToken);

					// A non-numeric X-expires throws NumberFormatException, which the general
					// catch below turns into 500.
					xExpires = (xExpiresString == null) ? 0 : Long.parseLong(xExpiresString);

					/**
					 * If the authentication header is specified, remove user to force re-authentication. Otherwise,
					 * the existing user is used to evaluate access.
					 */
					if (requestUser != null && (xExpires > 0 || (xLogin != null && xPassword != null)))
					{
						// Forces authentication again: the cached user leaves the cache and has
						// its expired callback run once.
						userTokenCache.removeAndExpireRestUser(requestUser);
						requestUser = null;
					}

					ResourceIf resource = requestPath.getResource();
					// With no gates configured at all, no gate is asked for a user, no user is
					// attached to the response and passesGates is never checked.
					if (!gatesName2InstanceMap.isEmpty())
					{
						if (requestUser == null)
						{
							/**
							 * Ask each enabled gate of the resource for the request user.
							 */
							for (GateIf gate : resource.getGates())
							{
								// Gates are asked in the order the resource lists them; the first
								// non-null user ends the search.
								if (gate.isEnabled(this))
								{
									String remoteAddress = (request.getRequest() != null) ? request.getRequest().getRemoteAddr() : null;
									Cookie[] cookies = (request.getRequest() != null) ? request.getRequest().getCookies() : null;

									requestUser = gate.getRequestUser(xLogin, xPassword, xToken, xExpires, remoteAddress,
										cookies, request, requestPath);
									if (requestUser != null)
									{
										/** Store requestUser */
										if (requestUser.getToken() != null)
										{
											// Removing the old token and adding the new one are
											// plain map calls, so the cache's lock makes the pair
											// atomic with respect to its synchronized get and
											// removeAndExpireRestUser on other threads.
											synchronized (userTokenCache)
											{
												if (xToken != null)
													userTokenCache.remove(xToken);
												userTokenCache.put(requestUser.getToken(), requestUser);
											}

											response.setHeader("X-token", requestUser.getToken());
											response.setHeader("X-expires", Long.toString(requestUser.getExpires()));
										}

										break;
									}
								}
							}
						}

						if (requestUser != null)
							response.setRestUser(requestUser);

						if (resource.passesGates(requestUser, request) == false)
						{
							// 403 when a user is known but lacks access; 401 with the Basic
							// challenge when no user was found.
							throw new HttpCodeException(
								(requestUser != null ) ? HttpServletResponse.SC_FORBIDDEN : HttpServletResponse.SC_UNAUTHORIZED,
								"Forbidden",
								null,
								(requestUser != null ) ? null :
								new String[][] {new String[] {"WWW-Authenticate", BASIC_REALM} },
								null,
								null,
								new String[0]);
						}
					}

					/**
					 * Invoke the before methods, then the resource. An exception is stored in the response.
					 */
					try
					{
						Object currentResource = null;
						// The list runs from the outermost ancestor to the endpoint; adjacent
						// entries backed by the same object run its before hook once, while null
						// entries are skipped.
						for (ResourceIf resourceIf : requestPath.getResources())
						{
							if (resourceIf == null)
								continue;

							Object target;
							Method beforeMethod;
							if (resourceIf instanceof ResourceImpl)
							{
								target = ((ResourceImpl)resourceIf).resource;
								beforeMethod = ((ResourceImpl)resourceIf).beforeEndpoint;
							}
							else
							{
								target = resourceIf;
								try
								{
									// Looked up by exact name and parameter types; if no such
									// public method exists, this resource has no before hook.
									beforeMethod = target.getClass().getMethod("beforeEndPoint",
										new Class<?>[] {RestfulRequest.class, RestfulResponse.class, RequestPath.class});
								}
								catch (Exception ex)
								{
									beforeMethod = null;
								}
							}

							/** Each resource object runs its before method once */
							if (target != currentResource && beforeMethod != null)
							{
								beforeMethod.invoke(target, new Object[] {request, response, requestPath});
								currentResource = target;
							}
						}

						// The endpoint is called with the user, which may be null when no gates
						// exist or none found one.
						resource.invoke(requestUser, request, response);
					}
					catch (Exception ex)
					{
						Exception invocationException = ex;
						// Unwraps reflection wrappers so the stored exception is the one the hook
						// or endpoint threw; a non-Exception cause, such as an Error, is wrapped
						// in a RuntimeException.
						while (invocationException instanceof InvocationTargetException)
							invocationException = (invocationException.getCause() instanceof Exception) ?
								(Exception)invocationException.getCause() :
								new RuntimeException(invocationException.getCause());

						// Stored instead of thrown so the after hooks still run and can inspect
						// the outcome.
						response.setException(invocationException);
					}
					/** The after methods run in reverse order, whatever the outcome above. */
					finally
					{
						Object currentResource = null;
						// Runs in reverse, endpoint first and outermost ancestor last, so after
						// hooks nest inside the before hooks.
						for (int i = requestPath.getResources().size() - 1; i >= 0; --i)
						{
							Object target = requestPath.getResources().get(i);
							if (target == null)
								continue;

							Method afterMethod;
							if (target instanceof ResourceImpl)
							{
								afterMethod = ((ResourceImpl)target).afterEndpoint;
								target = ((ResourceImpl)target).resource;
							}
							else
							{
								try
								{
									afterMethod = target.getClass().getMethod("afterEndpoint",
										new Class<?>[] {RestfulRequest.class, RestfulResponse.class, RequestPath.class});
								}
								catch (Exception ex)
								{
									afterMethod = null;
								}
							}

							if (target != currentResource && afterMethod != null)
							{
								try
								{
									afterMethod.invoke(target, new Object[] {request, response, requestPath});
								}
								catch (Exception ex)
								{
									// A failing after hook is logged and the remaining after hooks
									// still run.
									log.error("Exception in afterEndpoint", ex);
									if (response.getException() != null)
									{
										Exception afterException = ex;
										while (afterException instanceof InvocationTargetException)
											afterException = (afterException.getCause() instanceof Exception) ?
												(Exception)afterException.getCause() :
												new RuntimeException(afterException.getCause());
										response.setException(afterException);
									}
								}
								currentResource = target;
							}
						}
					}

					// A user that expired during the request is removed so its token cannot be
					// used again.
					if (requestUser != null && requestUser.isExpired())
					{
						userTokenCache.removeAndExpireRestUser(requestUser);
					}

					/**
					 * Disposition the exception.
					 */
					if (response.getException() != null)
						throw response.getException();
				}
				else
				{
					// Builds the Allow value: methods {GET, POST} give "GET, HEAD, POST" in the
					// node's key-set order, and the last ", " is removed.
					StringBuilder allowMethods = new StringBuilder();
					Set<String> methods = requestPath.getMethods();
					if (methods != null)
					{
						for (String method : methods)
						{
							allowMethods.append(method).append(", ");
							if ("GET".equals(method))
								allowMethods.append("HEAD, ");
						}

						if (allowMethods.length() > 1)
							allowMethods.delete(allowMethods.length() - 2, allowMethods.length());
					}
					String metHeader = allowMethods.toString();
					response.setHeader("Allow", metHeader);
					throw new HttpCodeException(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
						"Method not allowed.  Allowed methods " + metHeader);
				}
			}
			catch (HttpCodeException ex)
			{
				// Once output is committed, status and headers can no longer change, so the
				// exception is not mapped.
				if (!response.getResponse().isCommitted())
				{
					if (!ex.createdInPerform)
					{
						try {
							ResourceImpl.write(request, response, ex.getBody(), null);
						} catch (Exception ex2) {
							// A failure writing the error body is logged; headers and status are
							// still set.
							log.error("ResourceImpl.write error", ex2);
						}
					}

					String xError = ex.getErrorString();
					if (xError != null)
					{
						// X-error is set only for strings beginning with "com.elnotra".
						// X-icErrorCode is set for every error string.
						if (xError.startsWith("com.elnotra"))
							response.setHeader("X-error", xError);

						response.setHeader("X-icErrorCode", xError);
					}

					if (ex.getHeaders() != null)
						for (String[] header : ex.getHeaders())
							if (header != null && header.length > 0 && header[1] != null)
								response.setHeader(header[0], header[1]);

					if (ex.getCode() != HttpServletResponse.SC_UNAUTHORIZED)
						response.setHeader("WWW-Authenticate", BASIC_REALM);

					// A code of 200 is sent as a normal status, not an error.
					if (ex.getCode() != HttpServletResponse.SC_OK)
						response.sendError(ex.getCode(), ex.getMessage());
					else
						response.setStatus(HttpServletResponse.SC_OK);
				}
			}
			catch (Exception ex)
			{
				log.error(ex.getMessage(), ex);

				// The client gets a fixed message; the details are only logged.
				if (!response.getResponse().isCommitted())
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal server error");
			}
		}
		finally
		{
			// Runs on every path, including exceptions thrown while mapping errors, so the
			// response is always flushed and closed.
			response.flush();
			response.close();

			if (trace)
			{
				log.trace("RestService->service exit:" +
					request.getMethod() + " " + request.getPathInfo());
			}
		}
	}

	/**
	 * Dispatch entry point. Wraps the servlet request and response.
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Container entry point: wraps the request and response and runs the pipeline above. That
		// pipeline maps its own failures, so these catches handle exceptions thrown while building
		// the wrappers or escaping it.
		RestfulResponse restfulResponse = null;
		RestfulRequest restfulRequest = null;

		try
		{
			// On the in-process path this creates the RestServiceSession that the caller later
			// stores in the client attribute map or invalidates.
			request.getSession();

			request = new MutatableHttpServletRequest(request);
			// HEAD responses are wrapped in NoBodyResponse, whose setContentLength is called once
			// the pipeline has produced its output.
			if ("HEAD".equals(request.getMethod()))
				response = new NoBodyResponse(response);

			restfulRequest = new RestfulRequest(this, request, null);

			// Any X-format value other than "xml", including none, selects PureRestfulResponse.
			if ("xml".equals(restfulRequest.getHeader("X-format")))
				restfulResponse = new XmlRestfulResponse(this, restfulRequest, response);
			else
				restfulResponse = new PureRestfulResponse(this, restfulRequest, response);

			service(restfulRequest, restfulResponse);

			if (response instanceof NoBodyResponse)
				((NoBodyResponse)response).setContentLength();

			return;
		}
		catch (HttpCodeException ex)
		{
			if (!response.isCommitted())
			{
				if (!ex.createdInPerform)
				{
					try {
						ResourceImpl.write(restfulRequest, restfulResponse, ex.getBody(), null);
					} catch (Exception ex2) {
						log.error("ResourceImpl.write error", ex2);
					}
				}

				String xError = ex.getErrorString();
				if (xError != null)
				{
					if (xError.startsWith("com.elnotra"))
						response.setHeader("X-error", xError);

					response.setHeader("X-icErrorCode", xError);
				}

				if (ex.getHeaders() != null)
					for (String[] header : ex.getHeaders())
						if (header != null && header.length > 0 && header[1] != null)
							response.setHeader(header[0], header[1]);

				if (ex.getCode() != HttpServletResponse.SC_OK)
					response.sendError(ex.getCode(), ex.getMessage());
				else
					response.setStatus(HttpServletResponse.SC_OK);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);

			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal server error");
		}
	}

	/**
	 * Registers a resource for a pattern of the form "METHOD path".
	 * 
	 * @param pattern to match inbound requests.
	 * @param resource to route requests.
	 */
	void set(String pattern, ResourceIf resource)
	{
		try
		{
			path2ResourceMap.put(pattern, resource);

			PathNode parentNode = rootPathNode;

			// Only the first run of whitespace separates the method from the path; a pattern
			// without a path registers at the root.
			String[] patternArray = pattern.split("\\s+", 2);
			String method = patternArray[0];
			List<String> pathVarNames = null;

			if (patternArray.length > 1 && patternArray[1].length() > 0)
			{
				String[] nodeArray = patternArray[1].split("/");
				pathVarNames = new ArrayList<String>(nodeArray.length);

				/**
				 * Add matching pathVars
				 */
				for (String beginNode : nodeArray)
				{
					beginNode = beginNode.trim();

					boolean pathVar = false;
					// A segment wrapped in brackets is a variable, and its name is the text inside
					// them.
					if (beginNode.length() > 1 && beginNode.startsWith("[") && beginNode.endsWith("]"))
						pathVar = true;

					PathNode matchingChildNode = null;
					for (PathNode childNode : parentNode.children)
					{
						// All variables at one position share a single null-id node whatever their
						// names, so "[id]" and "[key]" reach the same node and differ only in the
						// names stored per resource.
						if (beginNode.equals(childNode.id) || (pathVar && childNode.id == null))
						{
							matchingChildNode = childNode;
							break;
						}
					}

					if (matchingChildNode == null)
					{
						PathNode pathNode = new PathNode(beginNode);
						// add places the new node according to its kind (see PathNode.add).
						parentNode.add(pathNode);
						parentNode = pathNode;
					}
					else
						parentNode = matchingChildNode;

					if (pathVar)
						pathVarNames.add(beginNode.substring(1, beginNode.length() - 1));
				}
			}

			String[] pathVarNameArray = null;
			if (pathVarNames != null)
			{
				pathVarNameArray = new String[pathVarNames.size()];
				pathVarNameArray = pathVarNames.toArray(pathVarNameArray);
			}

			// setResource upper-cases the method, so "get" and "GET" register the same entry.
			parentNode.setResource(method, pathVarNameArray, resource);
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
		}
	}

	public void setAccessTypes(List<RestUser.UserType> accessTypes)
	{
		this.accessTypes = accessTypes;
	}

	/**
	 * One segment of the routing tree: id holds literal text, ASTERISK for a wildcard or null for
	 * a variable, with resources per method and variable names per resource.
	 */
	static class PathNode
	{
		final static String ASTERISK = "*";
		/**
		 * Upper-cased method name to resource; its key set is what resolve reports as the allowed
		 * methods.
		 */
		Map<String,ResourceIf> methods = new HashMap<String, ResourceIf> (7);
		/**
		 * Keyed by identity, so resources whose equals would consider them the same still keep
		 * separate name arrays.
		 */
		Map<ResourceIf,String[]> pathVarNames = new IdentityHashMap<ResourceIf,String[]>(7);
		List<PathNode> children = new ArrayList<PathNode>();
		String id;

		public PathNode(String id)
		{
			// Stores the shared constant so matches and resolve can find wildcards with ==.
			if (ASTERISK.equals(id))
				id = ASTERISK;
			else if (id.length() > 1 && id.charAt(0) == '[' && id.charAt(id.length() - 1) == ']')
				id = null;

			this.id = id;
		}

		/**
		 * A literal goes to index 0, so the literal added most recently is tried first; variables
		 * and wildcards go to the end in the order they were added.
		 */
		public void add(PathNode pathNode)
		{
			/**
			 * Path nodes with id of null (i.e. variables) and wild cards are to be placed at the end of the list.
			 */
			children.add((pathNode.id == null || pathNode.id == ASTERISK /* reference compare ok */) ?
				children.size() : 0, pathNode);
		}

		public Set<String> getMethods()
		{
			return methods.keySet();
		}

		public String[] getPathVarNames(ResourceIf resourceIf)
		{
			return pathVarNames.get(resourceIf);
		}

		public ResourceIf getResource(String method)
		{
			return methods.get(method.toUpperCase());
		}

		public boolean matches(String pathItem)
		{
			// Variable and wildcard nodes match any segment; literals need an exact match.
			return id == null || id == ASTERISK /* reference compare OK */ || id.equals(pathItem);
		}

		public void setResource(String method, String[] pathVarNameArray, ResourceIf resource)
		{
			methods.put(method.toUpperCase(), resource);
			pathVarNames.put(resource, pathVarNameArray);
		}

		public String toString()
		{
			return this.getClass().getSimpleName() + "[" + "id=" + id + "]";
		}
	}

	/**
	 * Minimal session for the in-process service: attributes set here live in serverAttributeMap,
	 * reads fall back to the client attribute map, and a null serverAttributeMap marks the session
	 * invalid. Most other session methods throw UnsupportedOperationException.
	 */
	static class RestServiceSession implements HttpSession
	{
		Map<String, Object> serverAttributeMap = new HashMap<String, Object>();
		Map<String, Object> clientAttributeMap;

		RestServiceSession(Map<String, Object> clientAttributeMap)
		{
			this.clientAttributeMap = clientAttributeMap;
		}

		public Object getAttribute(String key)
		{
			if (serverAttributeMap == null)
				throw new IllegalStateException("session is invalid");

            /** Check both client and server data */
            Object data = serverAttributeMap.get(key);
            if (data == null && clientAttributeMap != null)
                data = clientAttributeMap.get(key);
            return data;
        }

        @Override
        public Enumeration getAttributeNames()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getCreationTime()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getId()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getLastAccessedTime()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getMaxInactiveInterval()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public ServletContext getServletContext()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public HttpSessionContext getSessionContext()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getValue(String key)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String[] getValueNames()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void invalidate()
        {
            if (serverAttributeMap == null)
                throw new IllegalStateException("session is invalid");

            // Keys are copied into an array first so removeAttribute can change the map while the
            // loop runs.
            for (String key : serverAttributeMap.keySet().toArray(new String[serverAttributeMap.size()]))
                removeAttribute(key);

            serverAttributeMap = null;
        }

        @Override
        public boolean isNew()
        {
            // Reports whether the client attribute map already holds an entry under the session
            // key.
            return clientAttributeMap.containsKey(RestServiceSession.class.getName());
        }

        @Override
        public void putValue(String key, Object value)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeAttribute(String key)
        {
            if (serverAttributeMap == null)
                throw new IllegalStateException("session is invalid");

            Object value = serverAttributeMap.remove(key);
            if (value instanceof HttpSessionBindingListener)
                new HttpSessionBindingEvent(this, key, value);
        }

        @Override
        public void removeValue(String key)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setAttribute(String key, Object value)
        {
            if (serverAttributeMap == null)
                throw new IllegalStateException("session is invalid");

            // Removes the old value first, so a replaced value goes through removeAttribute.
            removeAttribute(key);
            serverAttributeMap.put(key, value);

            if (value instanceof HttpSessionBindingListener)
                new HttpSessionBindingEvent(this, key, value);
        }

        @Override
        public void setMaxInactiveInterval(int interval)
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Base of the in-process response; every method the anonymous subclass does not override goes
     * to the throwing response proxy.
     */
    abstract static class RestServiceResponse extends HttpServletResponseWrapper
    {
        boolean supportsJavaObjectResponse;

        public RestServiceResponse(boolean supportsJavaObjectResponse)
        {
            // HttpServletResponseWrapper needs a non-null delegate, which the proxy provides.
            super((HttpServletResponse)HTTP_SERVLET_RESPONSE_OBJECT);
            this.supportsJavaObjectResponse = supportsJavaObjectResponse;
        }

        public abstract void setResponseObject(Object instance);
    }

    abstract static class RestServiceRequest extends HttpServletRequestWrapper
    {
        public RestServiceRequest()
        {
            // Same as the response: the proxy delegate throws for any request method not
            // overridden.
            super((HttpServletRequest)HTTP_SERVLET_REQUEST_OBJECT);
        }
    }

    /**
     * Maps X-token values to their RestUser.
     * <br>
     * Does not support entry expirations implied by X-expires. Request threads share it, so its
     * reads and writes hold its lock.
     * 
     */
    static class UserTokenCache extends LinkedHashMap<String,RestUser>
    {
        /**
         * Up to 100000 tokens are kept before the eldest is evicted.
         */
        private final static int  TOKEN_CACHE_SIZE      = 100000; // number of cache entries
        private final static long TOKEN_EXPIRE_MILLIS   = 1000 * 60 * 10; // 10 minutes

        /**
         * Number of entries in the cache before entry removal.
         */
        int tokenCacheSize = TOKEN_CACHE_SIZE;

        /**
         * Time and entry will expire due to inactivity.
         */
        long tokenExpiryMillis = TOKEN_EXPIRE_MILLIS;

        /**
         * True if access keeps a token active. False if active from the moment of getRequestUser.
         */
        boolean extendExpiryOnAccess = false;

        /**
         * Runs the user's expired callback at most once: the expiredCalled flag is checked and set
         * under the user's lock, so eviction, removal and other threads do not repeat it. An
         * exception from the callback is logged so the cache operation still completes.
         */
        private void expireRestUser(RestUser user)
        {
            try
            {
                synchronized(user)
                {
                    if (!user.expiredCalled)
                    {
                        user.expired();
                        user.expiredCalled = true;
                    }
                }
            }
            catch (Exception ex)
            {
                log.error("Exception during token expire:", ex);
            }
        }

        /**
         * With lastAccessed 0 and tokenExpiryMillis 600000, a lookup at time 600001 removes the
         * entry and returns null; a lookup before then keeps it and, only when
         * extendExpiryOnAccess is set, moves lastAccessed forward.
         */
        public synchronized RestUser get(Object key)
        {
            RestUser user = super.get(key);
            if (user != null)
            {
                /**
                 * Remove and clear if any of the following are true:
                 *   - already expired
                 *   - past expiry without access, collection, or eviction.
                 * <br>
                 * Otherwise, if active and extendExpiryOnAccess {@code user.updateLastAccessed()}
                 */
                if (user.isExpired() || user.getLastAccessed() + tokenExpiryMillis < System.currentTimeMillis())
                {
                    remove(key);
                    user = null;
                }
                else if (extendExpiryOnAccess)
                    user.updateLastAccessed();
            }
            return user;
        }

        public synchronized void removeAndExpireRestUser(RestUser value)
        {
            // The entry is found by the user's own token.
            super.remove(value.getToken());
            expireRestUser(value);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String,RestUser> entry)
        {
            // put calls this after each insertion; with the inherited default constructor the map
            // keeps insertion order, so the token added first is evicted and expired when size
            // passes tokenCacheSize (the 100001st put evicts the first), and a negative size turns
            // eviction off.
            if (tokenCacheSize >= 0 && size() > tokenCacheSize)
            {
                expireRestUser(entry.getValue());
                return true;
            }
            else
                return false;
        }
    }
}
