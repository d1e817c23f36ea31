package com.elnotra.rest.framework;

import com.elnotra.data.Function;
import com.elnotra.data.Functions;
import com.elnotra.data.Input;
import com.elnotra.data.Option;
import com.elnotra.data.Response;
import com.elnotra.data.bind.DataBinder;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.Parameter;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;

/**
 * Concrete class for dealing with a Restful Resource.
 * <p/>
 * Implements the ResourceIf interface by making calls on reflected methods
 * using Annotations
 * <p/>
 */
class ResourceImpl implements ResourceIf {

	static final Log log = RestClient.getLog(ResourceImpl.class);

	static List<String> httpMethods = Arrays.asList(new String[] { "get", "post", "delete", "trace", "options", "put" });

	ArrayList<Parameter> paramList = new ArrayList<Parameter>();

	String method = "GET";
	String action = "UGH";
	String mediaType = null;
	List<GateIf> gates = new ArrayList<GateIf>();
	String adminPermission = null;

	Object resource = null;
	Method resourceMethod = null;
	ResourceImpl aliasedResourceImpl = null;
	Class[] resourceMethodParamTypes;
	Annotation[][] resourceMethodAllParamAnnotations;
	Method beforeEndpoint;
	Method afterEndpoint;

	/**
	 * Constructor
	 * 
	 * @param method
	 * @param action
	 * @throws Exception
	 */
	public ResourceImpl(RestService restService, String method, String action, ResourceImpl aliasedResourceImpl,
			Method endpointMethod, Object resource) throws Exception {
		super();

		// Collect the Parameter fields declared on this class
		Field fields[] = this.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				Object field = fields[i].get(this);
				if (field instanceof Parameter) {
					// Assign the name from this!
					((Parameter) field).setName(fields[i].getName());
					paramList.add((Parameter) field);
				}
			} catch (IllegalAccessException ie) {
				// Must be accessible to be picked up
			}
		}

		this.resource = resource;
		this.aliasedResourceImpl = aliasedResourceImpl;

		// The endpoint may be null when defining
		// a subclass. In that case, capture nothing.
		Endpoint endpoint = endpointMethod.getAnnotation(Endpoint.class);
		if (endpoint != null) {
			setLocation(method, action);

			// Get gates out of the annotation. The Annotation
			// must return strings because there is no associative
			// array in Java.
			this.resourceMethod = endpointMethod;
			addGates(restService, String.join(",", endpoint.gates()));
			if (endpoint.adminPermission().length() > 0) {
				try {
					this.adminPermission = endpoint.adminPermission();
				} catch (Exception iae) {
					throw new IllegalStateException(iae.getLocalizedMessage());
				}
			}

			resourceMethodParamTypes = resourceMethod.getParameterTypes();
			resourceMethodAllParamAnnotations = resourceMethod.getParameterAnnotations();

			// Find all query parameters and push them into the parameter list
			for (int i = 0; i < resourceMethodParamTypes.length; i++) {
				for (Annotation annotation : resourceMethodAllParamAnnotations[i]) {
					if (annotation instanceof HttpParam) {
						HttpParam httpParam = (HttpParam) annotation;
						// Handle parameters from the URL, marking the
						// optional ones
						if (httpParam.placement().equals(HttpParam.Placement.QUERY)) {
							try {
								Parameter param = (Parameter) httpParam.clazz().newInstance();
								param.setName(httpParam.value());
								if (httpParam.optional()) {
									param.setOptional();
								}
								paramList.add(param);
							} catch (Exception iae) {
								throw new RuntimeException(iae);
							}
						}
					}
				}
			}
		}

		// Find the before and afterEndpoint methods if they exist
		try {
			this.beforeEndpoint = this.resource.getClass().getMethod("beforeEndPoint", RestfulRequest.class,
					RestfulResponse.class, RequestPath.class);
		} catch (Exception e1) {
		}

		try {
			this.afterEndpoint = this.resource.getClass().getMethod("afterEndpoint", RestfulRequest.class,
					RestfulResponse.class, RequestPath.class);
		} catch (Exception e) {
		}

		if (this.resourceMethod == null) {
			throw new IllegalArgumentException("endpoint not found!!");
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// //////
	// /////////////////////// S T A T I C M E T H O D S
	// ///////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Finds the endpoints in the tree below the given endpoint that match the
	 * '|' separated expansion patterns of the modulator.
	 * 
	 * @param modulator
	 * @param endpoint
	 * @return the matching endpoints, possibly empty
	 * @throws Exception
	 */
	private static List<com.elnotra.data.Endpoint> findMatchingEndpoints(String modulator,
			com.elnotra.data.Endpoint endpoint) throws Exception {
		List<com.elnotra.data.Endpoint> result = new ArrayList<com.elnotra.data.Endpoint>();

		// The queue holds three items per entry:
		// String being the desired field pattern (expansion)
		// String being the endpoint field name (key for
		// handling collections)
		// Endpoint being the current endpoint being searched

		List queue = new ArrayList();

		// Initialize the processing queue with all the expansion
		// patterns
		StringTokenizer st = new StringTokenizer(modulator, "|");
		while (st.hasMoreTokens()) {
			String next = st.nextToken().trim();
			if (next.length() > 0) {
				queue.add(next);
				// The key of the base instance is its decapitalized class name
				queue.add("" + DataBinder.decapitalize(endpoint.getClass().getSimpleName()));
				queue.add(endpoint);
			}
		}

		while (!queue.isEmpty()) {
			String expansion = (String) queue.remove(0);
			String field = (String) queue.remove(0);
			com.elnotra.data.Endpoint current = (com.elnotra.data.Endpoint) queue.remove(0);

			if (expansion.startsWith("//")) {
				// Expand multiple levels
				String shorter = expansion.substring(2);
				List all = new ArrayList();

				all.add(current);
				// Add to queue so I can process it
				queue.add(shorter);
				queue.add(field);
				queue.add(current);
				while (!all.isEmpty()) {
					com.elnotra.data.Endpoint e = (com.elnotra.data.Endpoint) all.remove(0);
					for (Method method : e.getClass().getMethods()) {
						if (method.getName().startsWith("get")) {
							Object object = method.invoke(e);
							String objField = DataBinder.decapitalize(method.getName().substring(3));
							if (object instanceof com.elnotra.data.Endpoint) {
								queue.add(shorter);
								queue.add(objField);
								queue.add(object);
								all.add((com.elnotra.data.Endpoint) object);
							} else if (object instanceof Collection) {
								for (Object objOf : ((Collection) object)) {
									if (objOf instanceof com.elnotra.data.Endpoint) {
										queue.add(shorter);
										queue.add(objField);
										queue.add(objOf);
										all.add((com.elnotra.data.Endpoint) objOf);
									}
								}
							}
						}
					}
				}
			}

			else if (expansion.startsWith("/")) {
				String shorter = expansion.substring(1);
				if (shorter.length() == 0) {
					result.add(current);
				}
				// Deliberately add into the queue and process again
				else {
					queue.add(shorter);
					queue.add(field);
					queue.add(current);
				}
				// If I'm asked to process zero length string expansion
				// which happens either if the match is a single endpoint
				// or last field name
			} else if (expansion.length() == 0 || expansion.equals(".")) {
				result.add(current);
				// If I'm asked to process current field
				// which happens either if the match is a single endpoint
				// or last field name
			} else {
				int si = expansion.indexOf("/");

				String desiredKey = (si == -1) ? expansion : expansion.substring(0, si);
				String remainder = (si == -1) ? null : expansion.substring(si);

				if (desiredKey.equals("*") || desiredKey.equals(field)) {
					// If there is more expansion (remainder != null), queue
					// the child endpoints, otherwise the current one matched
					if (remainder != null) {
						for (Method method : current.getClass().getMethods()) {
							if (method.getName().startsWith("get")) {
								Object object = method.invoke(current);
								// Name each get by its field name without the
								// 'get'
								String objField = DataBinder.decapitalize(method.getName().substring(3));
								if (object instanceof com.elnotra.data.Endpoint) {
									queue.add(remainder);
									queue.add(objField);
									queue.add(object);
								} else if (object instanceof Collection) {
									for (Object objOf : ((Collection) object)) {
										if (objOf instanceof com.elnotra.data.Endpoint) {
											queue.add(remainder);
											queue.add(objField);
											queue.add(objOf);
										}
									}
								}
							}
						}
					} else {
						result.add(current);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Parses incoming content into the specified object type. This would
	 * typically happen when a content-type parameter is expected.
	 * <p/>
	 * The Content itself, its InputStream or a Reader in the content encoding
	 * is returned if the requested type can be assigned from it. For a String,
	 * the text of a text, XML or JSON body is returned. If the Content-Type is
	 * XML, JSON or a serialized java object, an object of the requested type is
	 * returned.
	 * <p/>
	 * Note that when a stream or reader is returned, the application is
	 * responsible for closing it.
	 * 
	 * @param request
	 *            the request to read the content from
	 * @param name
	 *            the name of the parameter to receive content for. A parameter
	 *            name is only valid when in a POST of FORM data.
	 * 
	 * @param c
	 *            The desired type to return the body as.
	 * @return the converted content, or null if it could not be provided
	 * 
	 * @throws HttpCodeException
	 *             If there was an inability to convert the content to the
	 *             specified Object.
	 */
	private Object getContent(RestfulRequest request, String name, Class<Object> c) throws Exception {
		// if multi-part, the content points to the matching part
		RestfulRequest.Content content = request.getContent(name);
		Object result = content;

		String contentType = content.getContentType();
		if (contentType != null) {
			int psc = contentType.indexOf(';');
			if (psc >= 0) {
				contentType = contentType.substring(0, psc);
			}
			contentType = contentType.trim();
		}
		String charEnc = content.getCharacterEncoding();
		if (charEnc == null) {
			charEnc = "UTF-8";
		}

		if (c.isAssignableFrom(RestfulRequest.Content.class)) {
			// the content itself is returned
		} else if (c.isAssignableFrom(InputStream.class)) {
			result = content.getInputStream();
		} else if (c.isAssignableFrom(Reader.class)) {
			result = new InputStreamReader(content.getInputStream(), charEnc);
		} else if (c.isAssignableFrom(String.class)) {
			// only proceed if text or XML or JSON
			if (contentType != null
					&& (contentType.matches("(^text/.*)|(.*xml.*)|(.*json.*)"))) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte buf[] = new byte[1024];
				int c2;
				// we could be hooked to a multipart mime reader
				InputStream bis = content.getInputStream();
				if (bis != null) {
					while ((c2 = bis.read(buf)) >= 0) {
						baos.write(buf, 0, c2);
					}
					result = new String(baos.toByteArray(), charEnc);
				} else {
					result = null;
				}
			} else {
				// not available
				result = null;
			}
		} else if (contentType != null && (contentType.equals("application/xml")
				|| contentType.equals("text/xml") || contentType.equals("application/json")
				|| contentType.equals("text/json")
				|| contentType.equals("application/x-java-serialized-object"))) {
			try {
				InputStream is = content.getInputStream();
				result = RestClient.getObject(is, contentType, charEnc, c);
				if (c.isAssignableFrom(result.getClass())) {
					return result;
				}
			} catch (Exception ex) {
				// reported below as invalid parameters
			}
			throw new HttpCodeException(400, "Invalid Parameters", null, "com.elnotra.error.invalidparam",
					(name == null ? "body" : name));
		} else {
			result = null;
		}
		return result;
	}

	private static Functions getFunctions(String contextPath, String path, String action, RestService restService,
			boolean showGet, boolean suffixStarterAction, boolean suffixAllActions, boolean writeDoc) throws IOException {

		String originalPath = path;

		Functions functions = new Functions();

		// without an action, resolve it from the resource matching the path
		if (action == null) {
			int ix = path.indexOf("?");
			String action2 = (ix >= 0) ? path.substring(0, ix) : path;
			RequestPath rp = restService.resolve("GET", action2);
			if (rp == null) {
				return functions;
			}
			ResourceIf ri = rp.getResource();
			if (!(ri instanceof ResourceImpl)) {
				return functions;
			}
			action = ((ResourceImpl) ri).action;
		}

		List<ResourceImpl> resourceImpls = getResources(restService);
		for (ResourceImpl resourceImpl : resourceImpls) {

			Method resourceMethod = resourceImpl.resourceMethod;
			if (resourceMethod == null)
				continue;

			Endpoint endpoint = resourceMethod.getAnnotation(Endpoint.class);
			if (endpoint == null)
				continue;
			// remove the method name suffix from the action only if it is not
			// an http method

			String action2 = resourceImpl.action;
			String method = resourceImpl.method;
			if (action2.endsWith("/*")) {
				action2 = action2.substring(0, action2.length() - 2);
			}
			if (!httpMethods.contains(resourceMethod.getName())) {
				action2 = action2.substring(0, action2.length() - resourceMethod.getName().length() - 1);
			}
			// only endpoints of the requested action are reported
			if (!action.equals(action2)) {
				continue;
			}
			if ((showGet || suffixStarterAction) && "get".equals(resourceMethod.getName()) || suffixAllActions
					&& !"get".equals(resourceMethod.getName())) {

				Function function = new Function();
				function.setName(resourceMethod.getName());
				StringBuilder sb = new StringBuilder(contextPath);
				if (path != null) {
					action2 = originalPath;
				}
				if (!action2.startsWith("/")) {
					sb.append('/');
				}
				sb.append(action2);
				if (!httpMethods.contains(resourceMethod.getName())) {
					sb.append('/');
					sb.append(resourceMethod.getName());
				}
				function.setAction(sb.toString());
				function.setMethod(com.elnotra.data.Method.valueOf(method.toUpperCase()));
				if (endpoint.mediaType().length() > 0) {
					function.setMediaType(endpoint.mediaType());
				}
				if (writeDoc) {
					String description = resourceImpl.getDescription();
					if (description.length() > 0) {
						function.setDescription(description);
					}
				}
				if (!void.class.equals(resourceMethod.getReturnType())) {
					Class rt = resourceMethod.getReturnType();
					// primitives and arrays have no package
					int ix = rt.getPackage() == null ? 0 : rt.getPackage().getName().length() + 1;
					function.setOutputType(Character.toLowerCase(rt.getName().charAt(ix)) + rt.getName().substring(ix + 1));
				}

				if (writeDoc && endpoint.gates().length > 0) {
					function.setGates(String.join(",", endpoint.gates()));
				}
				if (writeDoc && endpoint.adminPermission().length() > 0) {
					function.setAdminPermission(endpoint.adminPermission());
				}

				Class[] resourceMethodParamTypes = resourceImpl.resourceMethodParamTypes;
				Annotation[][] resourceMethodParamAnnotations = resourceImpl.resourceMethodAllParamAnnotations;
				for (int i = 0; i < resourceMethodParamTypes.length; i++) {
					Annotation[] annotations = resourceMethodParamAnnotations[i];
					Class type = resourceMethodParamTypes[i];
					if (annotations.length == 0) {
						if (DataBinder.isSerializable(type)) {
							Input input = new Input();
							input.setMediaType("text/xml");
							int ix = type.getPackage() == null ? 0 : type.getPackage().getName().length() + 1;
							input.setType(Character.toLowerCase(type.getName().charAt(ix)) + type.getName().substring(ix + 1));
							function.getInput().add(input);
						} else if (type.isAssignableFrom(String.class)) {
							Input input = new Input();
							input.setMediaType("text/plain");
							function.getInput().add(input);
						} else if (type.isAssignableFrom(RestfulRequest.Content.class)
								|| type.isAssignableFrom(InputStream.class)) {
							Input input = new Input();
							input.setMediaType("binary/octet-stream");
							function.getInput().add(input);
						}
					} else {
						for (Annotation annotation : annotations) {
							Input input = null;
							if (annotation instanceof HttpParam) {
								HttpParam httpParam = (HttpParam) annotation;
								input = new Input();
								input.setName(httpParam.value());
								if (httpParam.mediaType().length() > 0) {
									input.setMediaType(httpParam.mediaType());
								}
								if (writeDoc && httpParam.description().length() > 0) {
									input.setDescription(httpParam.description());
								}
								if (!httpParam.optional()) {
									input.setRequired(true);
								}
								if (type.isEnum()) {
									input.setType("select");
									for (Object key : type.getEnumConstants()) {
										Option option = new Option();
										String name = null;
										try {
											name = (String) key.getClass().getMethod("value").invoke(key);
										} catch (Exception e) {
											name = key.toString();
										}
										option.setValue(name);
										input.getOption().add(option);
									}
								} else if (type.isAssignableFrom(Boolean.class)) {
									input.setType("checkbox");
								} else if (type.isAssignableFrom(Date.class)) {
									switch (httpParam.type()) {
									case DATE:
										input.setType("date");
										break;
									case TIME:
										input.setType("time");
										break;
									case DATETIME:
										input.setType("datetime");
										break;
									case DATETIME_LOCAL:
										input.setType("datetime-local");
										break;
									default:
										break;
									}
								} else if (type.isAssignableFrom(Integer.class) || type.isAssignableFrom(Long.class)) {
									switch (httpParam.type()) {
									case RANGE:
										input.setType("range");
										break;
									default:
										input.setType("number");
										break;
									}
								} else if (type.isAssignableFrom(Float.class) || type.isAssignableFrom(Double.class)) {
									input.setType("text");
								} else if (URL.class.isAssignableFrom(type)) {
									input.setType("url");
								} else if (DataBinder.isSerializable(type)) {
									if (input.getMediaType() == null || input.getMediaType().length() == 0) {
										input.setMediaType("text/xml");
									}
									int ix = type.getPackage() == null ? 0 : type.getPackage().getName().length() + 1;
									input.setType(Character.toLowerCase(type.getName().charAt(ix))
											+ type.getName().substring(ix + 1));
								} else if (type.isAssignableFrom(RestfulRequest.Content.class)
										|| type.isAssignableFrom(InputStream.class)) {
									if (input.getMediaType() == null || input.getMediaType().length() == 0) {
										input.setMediaType("binary/octet-stream");
									}
								} else {
									input.setType("text");
								}
								if (Number.class.isAssignableFrom(type)) {
									long mnv = Long.MIN_VALUE;
									long mxv = Long.MAX_VALUE;
									if (type.isAssignableFrom(Byte.class)) {
										mnv = Byte.MIN_VALUE;
										mxv = Byte.MAX_VALUE;
									} else if (type.isAssignableFrom(Short.class)) {
										mnv = Short.MIN_VALUE;
										mxv = Short.MAX_VALUE;
									} else if (type.isAssignableFrom(Integer.class)) {
										mnv = Integer.MIN_VALUE;
										mxv = Integer.MAX_VALUE;
									}
									if (httpParam.min() > mnv) {
										input.setMin(httpParam.min());
									}
									if (httpParam.max() < mxv) {
										input.setMax(httpParam.max());
									}
									if (httpParam.step() != 0) {
										input.setStep(httpParam.step());
									}
								}
								if (!httpParam.pattern().equals(".*")) {
									input.setPattern(httpParam.pattern());
								}
								// text based parameter
								if (httpParam.minLength() > 0) {
									input.setMinLength(httpParam.minLength());
								}
								if (httpParam.maxLength() < Integer.MAX_VALUE) {
									input.setMaxLength(httpParam.maxLength());
								}

							} else if (annotation instanceof PathVar) {
								PathVar pathVar = (PathVar) annotation;
								if ("*".equals(pathVar.value())) {
									input = new Input();
									input.setName("*");
									input.setRequired(true);
									if (writeDoc) {
										input.setDescription("path suffix");
									}
								} // else already part of path
							}
							if (input != null) {
								function.getInput().add(input);
							}
						}
					}
				}
				if (!"get".equals(resourceMethod.getName()) || showGet || !function.getInput().isEmpty()) {
					functions.getFunction().add(function);
				}
			}
		}
		functions.setCount(functions.getFunction().size());
		return functions;
	}

	/**
	 * @param restService
	 * @return the sorted non-alias resources of the service
	 */
	static List<ResourceImpl> getResources(RestService restService) {
		return restService.resourceImpls;
	}

	/**
	 * Initializes the RestService based on the Paths serviced by the requested
	 * class.
	 * <p/>
	 * 
	 * @param instance
	 * 
	 * @param root
	 *            Is the root of the parsed heirarchy (and where we start
	 *            looking!)
	 * @param current
	 *            Is the current class being parsed (allows us to parse parent
	 *            classes for REST resources)
	 * @param restService
	 *            targetted for initialization
	 * @param basePath
	 *            the base path if any (could be null!)
	 * @param aliases
	 *            map of paths calculated incrementally
	 * @return instance
	 * 
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static Object initRest(Object instance, Class root, Class current, RestService restService, String basePath,
			Map<String, String> aliases) {
		Object _instance = instance;
		String commonBase = basePath;

		// first, determine the base path of the class and any alias path
		// leading to it
		try {
			Resource resource = (Resource) current.getAnnotation(Resource.class);
			if (resource != null) {
				if (resource.value().length() > 0) {
					commonBase = resource.value();
					if (commonBase.startsWith("/")) {
						commonBase = commonBase.substring(1);
					} else if (!commonBase.startsWith(RestService.ROOT_PATH)) {
						commonBase = basePath + "/" + commonBase;
					}
				}
				if (resource.alias().length() > 0) {
					String alias = resource.alias();
					if (alias.startsWith("/")) {
						alias = alias.substring(1);
					} else if (!alias.startsWith(RestService.ROOT_PATH)) {
						alias = basePath + "/" + alias;
					}
					// trailing [var] portions are stripped from both paths
					aliases.put((commonBase.endsWith("]")) ? commonBase.substring(0, commonBase.lastIndexOf('/'))
							: commonBase, (alias.endsWith("]")) ? alias.substring(0, alias.lastIndexOf('/')) : alias);
				}
			}
			if (root == restService.getClass()) {
				_instance = restService;
			} else {
				_instance = null;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return _instance;
		}
		try {
			Method methods[] = current.getMethods();
			for (Method method : methods) {
				Endpoint endpoint = method.getAnnotation(Endpoint.class);
				if (endpoint != null) {
					String httpMethod = endpoint.method().trim();
					if (httpMethod.length() == 0) {
						httpMethod = null;
					}
					String action = endpoint.value();
					if (action.length() > 0) {
						String[] parts = action.split("\\s+");
						if (parts.length == 1) {
							action = parts[0];
						} else {
							httpMethod = parts[0];
							action = parts[1];
						}
						if (action.startsWith("/")) {
							action = action.substring(1);
						} else if (!action.startsWith(RestService.ROOT_PATH)) {
							action = commonBase + "/" + action;
						}
					} else {
						action = null;
					}

					// http method not specified
					if (httpMethod == null) {
						// http get
						if (httpMethods.contains(method.getName())) {
							httpMethod = method.getName().toUpperCase();
						} else // find
						if (method.getName().startsWith("find")) {
							httpMethod = "GET";
						} else {
							httpMethod = "POST";
						}
					}

					if (action == null) {
						action = commonBase;
					}
					// process optional variables appended to the action
					if (action.length() > 0 && action.charAt(action.length() - 1) == ']') {
						int ix = action.lastIndexOf('[');
						String name = action.substring(ix + 1, action.length() - 1);
						boolean found = false;
						Annotation[][] paramAnnotations = method.getParameterAnnotations();
						for (Annotation[] paramAnnotations2 : paramAnnotations) {
							for (Annotation paramAnnotation : paramAnnotations2) {
								if (paramAnnotation instanceof PathVar) {
									if (((PathVar) paramAnnotation).value().equals(name)) {
										found = true;
										break;
									}
								}
							}
						}
						// optional path portion not defined correctly as a
						// PathVar so drop it from action
						if (!found) {
							action = action.substring(0, Math.max(ix - 1, 0));
						}
					}

					if (!httpMethods.contains(method.getName())) {
						action = action + "/" + method.getName();
					}

					String key = httpMethod + " " + action;

					if (_instance == null) {
						_instance = root.newInstance();
					}
					ResourceImpl resourceImpl = new ResourceImpl(restService, httpMethod, action, null, method, _instance);
					// Store the alternative forms as alternative keys, each
					// aliasing the primary resource
					restService.set(key, resourceImpl);

					for (Map.Entry<String, String> entry : aliases.entrySet()) {
						// an alias only applies to actions under its base path
						if (!action.startsWith(entry.getKey())) {
							continue;
						}
						String _action = entry.getValue() + action.substring(entry.getKey().length());
						String _key = httpMethod + " " + _action;
						ResourceImpl aliasImpl = new ResourceImpl(restService, httpMethod, _action, resourceImpl, method,
								_instance);
						restService.set(_key, aliasImpl);
					}
				}
			}
			if (root == current) {
				Class superClass = root;
				while ((superClass = superClass.getSuperclass()) != Object.class) {
					_instance = initRest(_instance, root, superClass, restService, basePath, aliases);
				}
				Class interfaces[] = root.getInterfaces();
				for (Class class1 : interfaces) {
					_instance = initRest(_instance, root, class1, restService, basePath, aliases);
				}
				for (Class declaredClass : root.getDeclaredClasses()) {
					if (!Modifier.isAbstract(declaredClass.getModifiers()) && !declaredClass.isInterface()
							&& root.getSuperclass() != declaredClass) {
						initRest(null, declaredClass, declaredClass, restService, commonBase, aliases);
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return _instance;
	}

	/* ************************** STATIC INTERFACE ***************************** */

	/**
	 * Class name for specifc parsing - allow the application to add more
	 * resources without registering them all!
	 * 
	 * Look for classes or objects that are @Resource annotated and register a
	 * resource for each @Endpoint method found.
	 * 
	 * This method must be called every time a class whose object will provide
	 * service is going to be added to the RestService.
	 * 
	 * @param className
	 *            name of the class that can be Endpoint/Resource class handler
	 * @param restService
	 *            Service that will consume the resource handling methods.
	 * 
	 * 
	 */
	public static void initRest(final String className, RestService restService) {
		try {
			Class target = Class.forName(className);
			Map<String, String> aliases = new HashMap<String, String>();
			initRest(null, target, target, restService, RestService.ROOT_PATH, aliases);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Class name for specifc parsing - allow the application to add more
	 * resources without registering them all!
	 * 
	 * Look for classes or objects that are @Resource annotated and register a
	 * resource for each @Endpoint method found.
	 * 
	 * This method must be called every time a class whose object will provide
	 * service is going to be added to the RestService.
	 * 
	 * @param classList
	 *            list of class names of Endpoint/Resource class handlers
	 * @param restService
	 * 
	 * 
	 */

	public static void initRest(String[] classList, RestService restService) {
		for (String className : classList) {
			initRest(className, restService);
		}
	}

	/**
	 * Looks up the object of type cls identified by value through the
	 * getById or get&lt;Type&gt;ById methods of the service resources.
	 * 
	 * @param resource
	 * @param cls
	 * @param user
	 * @param requestPath
	 * @param value
	 *            the id of the object
	 * @param name
	 *            the name of the parameter, used for error reporting
	 * @return the object representing the type of cls with the id value, or
	 *         null if no method returned a matching object
	 * @throws HttpCodeException
	 *             404 if the selected method found no object
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private Object parseObject(RestService resource, java.lang.Class cls, RestUser user, RequestPath requestPath,
			String value, String name) throws Exception {

		// First, do we know which class methods to query for our object-in-play?
	    Method methods[] = resource.getByIds.get(cls);
	    if( methods == null ) {
			ArrayList<Method> methodList = new ArrayList<>(2);

	    	for( Object object : resource.getResources() ) {
	    		if( object instanceof ResourceImpl ) {
	    			object = ((ResourceImpl) object).resource;
				}

				Class originatingClass = object.getClass();
				String expectedName = "get" + cls.getSimpleName() + "ById";
				for( Method declaredMethod : originatingClass.getMethods() ) {
					if( "getById".equals(declaredMethod.getName()) || expectedName.equals(declaredMethod.getName()) ) {
						if( cls.isAssignableFrom(declaredMethod.getReturnType()) || declaredMethod.getReturnType().isAssignableFrom(cls) ) {
							methodList.add( declaredMethod );
						}
					}
				}
			}

			resource.getByIds.put( cls, methodList.toArray(new Method[methodList.size()]) );
			methods = methodList.toArray(new Method[methodList.size()]);
		}

	    // Go through each method until we figure out which one we should use!
		for( Method method : methods ) {
			Class methodParameterClass = method.getParameterTypes()[2];

			Object objectId = value;
			if( methodParameterClass.isAssignableFrom(Long.class) ) {
				objectId = Long.valueOf(value);
			} else if( methodParameterClass.isAssignableFrom(Integer.class ) ) {
				objectId = Integer.valueOf(value);
			}

			Object object = null;
			try {
				// The method runs on the service's resource that declares it
				Object target = method.getDeclaringClass().isInstance(this.resource) ? this.resource
						: resource.getObject(method.getDeclaringClass(), null);
				object = method.invoke(target, user == null ? null : user.getUser(), requestPath.getPathVar("partner"), objectId);
				if( object != null && !cls.isAssignableFrom(object.getClass()) ) {
					continue;
				}
			} catch( InvocationTargetException rite ) {
				this.log.error(rite.getTargetException().getMessage(), rite.getTargetException());
			} catch( IllegalAccessException iae ) {
				this.log.error(iae.getMessage(), iae);
			}

			if( object == null ) {
				String simpleName = method.getDeclaringClass().getSimpleName();
				if( simpleName.endsWith("Resource") ) {
					simpleName = simpleName.substring(0, simpleName.length() - 8);
				}
				throw new HttpCodeException(404, simpleName + " not found", null,
						"com.elnotra.error." + simpleName + "notfound", name);
			}
			return object;
		}

		return null;
	}

	/**
	 * update the list of ResourceImpl objects from a RestService. Filter out
	 * aliases from the list. This must be called when resources are added to the
	 * service.
	 * 
	 * @param restService
	 */
	static void updateResourceImplList(RestService restService) {
		// Create a list of ResourceImpl sorted by their actions
		// Aliases are filtered out of this list.
		List<ResourceImpl> list = new ArrayList<ResourceImpl>();
		for (ResourceIf ri : restService.getResources()) {
			if (ri instanceof ResourceImpl) {
				ResourceImpl ri2 = (ResourceImpl) ri;
				if (ri2.aliasedResourceImpl == null) {
					list.add(ri2);
				}
			}
		}

		Collections.sort(list, new Comparator<ResourceImpl>() {
			@Override
			public final int compare(ResourceImpl left, ResourceImpl right) {
				if (left.action == right.action) {
					return 0;
				}
				if (left.action == null) {
					return -1;
				}
				if (right.action == null) {
					return 1;
				}
				return left.action.compareTo(right.action);
			}
		});
		// update final resource impl list
		restService.resourceImpls = list;

	}

	/**
	 * write the results of the endpoint from a GET call
	 * 
	 * @param request
	 *            required
	 * @param response
	 *            to write to
	 * @param result
	 *            NULL allowed
	 * @param resourceImpl
	 *            reference optional - may not know if a variable
	 * @throws Exception
	 *             if object not supported for serialization
	 */
	static void write(RestfulRequest request, RestfulResponse response, Object result, ResourceImpl resourceImpl)
			throws Exception {

		// first MUST CONSIDER TEXT OBJECT
		if (result instanceof String) {
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write((String) result);
		}
		// second MUST CONSIDER CONTENT OBJECT
		else if (result instanceof RestfulRequest.Content) {
			((RestfulRequest.Content) result).write(response);
		}
		// last we MUST CONSIDER InputStream
		// InputStream results will 'write' out on response
		// DO NOT use getWriter only OutputStream!!!
		else if (result instanceof InputStream) {
			InputStream is = (InputStream) result;
			byte buf[] = new byte[1024];
			OutputStream os = response.getOutputStream();
			int len;
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			is.close();
			os.flush();
			os.close();
		} else {
			boolean returnDoc = (request.getHeader("X-doc") != null);
			if (resourceImpl != null && result instanceof com.elnotra.data.Endpoint) {
				com.elnotra.data.Endpoint entity = (com.elnotra.data.Endpoint) result;
				if (entity.getHref() == null) {
					entity.setHref(resourceImpl.toPath(request, null));
				}
				String expand = request.getHeader("X-expandFunctions");
				if (expand == null) {
					Endpoint endopint = resourceImpl.resourceMethod.getAnnotation(Endpoint.class);
					expand = (endopint == null) ? "/" : endopint.expandFunctions();
				}
				if (expand.trim().length() > 0) {
					for (com.elnotra.data.Endpoint object : findMatchingEndpoints(expand, entity)) {
						if (object.getFunctions() == null) {
							String newPath = object.getHref().substring(request.getContextPath().length());
							Functions functions = getFunctions(request.getContextPath(), newPath, null,
									response.getRestService(), false, true, true, returnDoc);
							if (!functions.getFunction().isEmpty()) {
								object.setFunctions(functions);
							}
						}
					}
				}
			}
			// determine the response format
			String format = request.getHeader("X-format");
			boolean json = false;
			boolean xml = false;
			boolean java = false;
			if (format != null) {
				if ("json".equals(format)) {
					json = true;
				} else if ("xml".equals(format)) {
					xml = true;
				}
			} else {
				String accept = request.getHeader("Accept");
				if (accept != null) {
					json = (accept.contains("application/json") || accept.contains("text/json"));
					xml = (accept.contains("application/xml") || accept.contains("text/xml"));
					java = accept.contains("application/x-java-serialized-object");
				}
			}
			boolean supportsJavaObject = false;
			if (result != null && !json && !xml && !java) {
				if (response.getResponse() instanceof RestService.RestServiceResponse
						&& ((RestService.RestServiceResponse) response.getResponse()).supportsJavaObjectResponse) {
					supportsJavaObject = true;
				} else if (result == null || !DataBinder.isSerializable(result)) {
					String contentType = request.getContentType();
					if (contentType != null) {
						int psc = contentType.indexOf(';');
						if (psc >= 0) {
							contentType = contentType.substring(0, psc);
						}
						contentType = contentType.trim();
						if (contentType.equals("application/json") || contentType.equals("text/json")) {
							json = true;
						} else if (contentType.equals("application/x-java-serialized-object")) {
							java = true;
						}
					} else {
						java = true;
					}
				}
			}
			if (json) {
				String callback = request.getHeader("X-callback");
				if (callback != null && callback.length() == 0) {
					callback = null;
				}
				if (callback != null || result != null) {
					response.setContentType(callback == null ? "application/json" : "text/javascript");
					response.setCharacterEncoding("UTF-8");
					Writer writer = response.getResponse().getWriter();
					if (callback != null) {
						writer.append(callback).append("({\"headers\":");
						int code;
						String error = null;
						Map<String, Object> headers = new HashMap<String, Object>();
						Exception ex = response.getException();
						if (ex != null) {
							if (ex instanceof HttpCodeException) {
								HttpCodeException hce = (HttpCodeException) ex;
								code = hce.getCode();
								error = hce.getErrorString();
								if (hce.getHeaders() != null) {
									for (String[] header : hce.getHeaders()) {
										if (header != null && header.length > 0 && header[1] != null) {
											headers.put(header[0], header[1]);
										}
									}
								}
							} else {
								code = 500;
							}
						} else {
							code = (result instanceof com.elnotra.data.Response) ? ((com.elnotra.data.Response) result)
									.getCode() : 200;
						}
						headers.put("X-status", code);
						if (error != null) {
							headers.put("X-error", error);
							headers.put("X-icErrorCode", error);
						}
						writer.append(RestClient.toString(headers, "application/json"));
						if (result != null) {
							writer.append(",\"body\":");
						}
					}
					if (result != null) {
						// if no document requested
						// send JSON directly
						String payload = RestClient.toString(result, "application/json");
						if (resourceImpl != null && returnDoc && payload.charAt(0) == '{') {
							writer.append(payload, 0, payload.length() - 1);
							resourceImpl.writeSubordinates(request, response, null, json);
							writer.append("}");
						} else {
							writer.append(payload);
						}
					}
					if (callback != null) {
						writer.append("});");
						// callback must be successful
						response.setStatus(javax.servlet.http.HttpServletResponse.SC_OK);
						response.getResponse().flushBuffer();
					}
				}
			} else if (java) {
				if (result != null) {
					response.setContentType("application/x-java-serialized-object");
					ObjectOutputStream oos = new ObjectOutputStream(response.getOutputStream());
					oos.writeObject(result);
					oos.flush();
					oos.close();
				}
			} else if (supportsJavaObject) {
				if (result != null) {
					((RestService.RestServiceResponse) response.getResponse()).setResponseObject(result);
				}
			} else if (result != null) {
				response.setContentType("text/xml");
				// content type set only when there is xml content
				String text = RestClient.toString(result, "text/xml");
				// Remove the first row or line containing the XML declaration
				text = text.substring(text.indexOf("?>") + 2).trim();

				// If there is a doc request (returnDoc) then insert the
				// subordinate resources into the marshalled object
				if (resourceImpl != null && returnDoc) {
					String elementName = null;
					// Check that there is a start element
					int bi = text.indexOf("<");
					if (bi >= 0) {
						int bi2 = text.indexOf('>', bi + 1);
						if (bi2 >= 0) {
							if (text.charAt(bi2 - 1) == '/') {
								--bi2;
							}
							int si = text.indexOf(' ', bi + 1);
							if (si < 0 || si >= bi2) {
								si = bi2;
							}
							elementName = text.substring(bi + 1, si);
						}
					}

					if (elementName == null) {
						String className = result.getClass().getSimpleName();
						elementName = Character.toString(Character.toLowerCase(className.charAt(0)));
						if (className.length() > 1) {
							elementName += className.substring(1);
						}
					}

					String endDeclaration = "</" + elementName + ">";

					// an empty element "<x/>" is reopened as "<x>"
					if (!text.endsWith(endDeclaration)) {
						String partialEndo = text.substring(0, text.length() - 2) + ">";
						response.charactersUnescaped(partialEndo);
					} else {
						response.charactersUnescaped(text.substring(0, text.length() - endDeclaration.length()));
					}
					if (returnDoc) {
						resourceImpl.writeSubordinates(request, response, null, json);
					}
					response.charactersUnescaped(endDeclaration);
				} else {
					response.charactersUnescaped(text);
				}
			}
		}

	}

	/**
	 * write an xml document of the functions belonging to the specified
	 * contextPath, path and optional action.
	 * 
	 * @param contextPath
	 *            required
	 * 
	 * @param path
	 *            required
	 * @param action
	 *            (if null determined from path evaluation internally)
	 * @param response
	 *            to write to
	 * @param showGet
	 * @param suffixStarterAction
	 * @param suffixAllActions
	 * @param writeDoc
	 * @throws Exception
	 */
	static void writeFunctions(String contextPath, String path, String action, RestfulResponse response, boolean showGet,
			boolean suffixStarterAction, boolean suffixAllActions, boolean writeDoc) throws Exception {

		Functions functions = getFunctions(contextPath, path, action, response.getRestService(), showGet, suffixStarterAction,
				suffixAllActions, writeDoc);
		if (!functions.getFunction().isEmpty()) {
			String payload = RestClient.toString(functions, "text/xml");
			response.charactersUnescaped(payload.substring(payload.indexOf("?>") + 2));
		}

	}

	/**
	 * General implementation suitable for ancestral invocation
	 * 
	 * @param gates
	 *            comma delimited list
	 * @param restService
	 *            source for gate objects
	 */
	@Override
	public void addGates(RestService restService, String gates) {
		if (gates != null) {
			for (String gate : gates.split(",")) {
				try {
					GateIf gateIf = restService.getGates().get(gate);
					if (gateIf != null) {
						this.gates.add(gateIf);
					}
				} catch (Exception ex) {
					this.log.error(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Describe the resource by creating a block of XML describing the resource
	 * 
	 * @param request
	 * @param response
	 * @param parameters
	 *            values for the path variables, NULL allowed
	 * 
	 * 
	 * @throws java.io.IOException
	 *             if writing the response fails
	 */
	@Override
	public void describe(RestfulRequest request, RestfulResponse response, Map parameters) throws java.io.IOException {

		response.openElement("function");

		String name = getName();
		if (name != null) {
			response.appendAttribute("name", name);
		}
		response.appendAttribute("method", this.method);
		response.appendAttribute("action", toPath(request, parameters));

		if (this.mediaType != null) {
			response.appendAttribute("mediaType", this.mediaType);
		}

		String description = getDescription();
		if (description != null) {
			response.openElement("description");
			response.characters(description);
			response.closeElement("description");
		}

		for (Parameter param : this.paramList) {
			response.openElement("input");
			response.appendAttribute("name", param.getName());
			response.appendAttribute("type", "text");
			response.closeElement("input");
		}

		response.closeElement("function");
	}

	/**
	 * getter of current location
	 * 
	 * @return the location
	 */
	@Override
	public String getAction() {
		return this.action;
	}

	public String getDescription() {
		return resourceMethod.getAnnotation(Endpoint.class).description();
	}

	/**
	 * Gates of this resource
	 * 
	 * @return RestGates
	 */
	@Override
	public List<GateIf> getGates() {
		return this.gates;
	}

	/**
	 * Get the method associated with this resource
	 * 
	 * @return method
	 */
	@Override
	public String getMethod() {
		return this.method;
	}

	public String getName() {
		return this.resourceMethod.getName();
	}

	/**
	 * Invocation of the resource
	 * 
	 * @param user
	 *            may be null
	 * @param request
	 *            should never be null
	 * @param response
	 *            should never be null
	 * @throws Exception
	 */
	@Override
	public void invoke(RestUser user, RestfulRequest request, RestfulResponse response) throws Exception {

		// subclasses validate their declared Parameter fields first

		if (this.getClass() != ResourceImpl.class) {
			for (Parameter param : this.paramList) {
				if (!param.presentAndValid(request)) {
					throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
							"Param " + param.getName() + " is missing", null,
							"com.elnotra.error.missingparam", param.getName());
				}
			}
		}

		perform(user, request, response);

	}

	/**
	 * Method to determine if a user, on a particular session passes all the
	 * gates
	 * 
	 * @param user
	 *            Controlling user for whom gate determination is being attempted
	 * @param request
	 *            the current request
	 * @return true or false depending on user session passage through the gates
	 * @throws Exception
	 */
	@Override
	public boolean passesGates(RestUser user, RestfulRequest request) throws Exception {
		// check all gates for the resource: each enabled gate must allow the
		// user, and a resource without an enabled gate is closed
		boolean passed = false;
		for (GateIf gate : this.gates) {

			// First, check whether the gate is enabled for the service,
			// then whether it allows the user
			if( gate.isEnabled(request.getRestService())) {
				if (!gate.allowed(user, request, adminPermission)) {
					return false;
				}
				passed = true;
			}
		}

		return passed;
	}

	/**
	 * Performs the actual work of executing the method associated with a request.
	 * <p/>
	 * The method parameters are resolved from the request, the endpoint is
	 * invoked and its result is written to the response. An HttpCodeException
	 * thrown by the endpoint has its body written before it is rethrown.
	 * <p/>
	 * 
	 * @param user
	 *            may be null
	 * @param request
	 *            should never be null
	 * @param response
	 *            should never be null
	 */
	public void perform(RestUser user, RestfulRequest request, RestfulResponse response) throws Exception {

		Object payload = null;

		// The session is looked up only when a parameter needs it, and at
		// most once
		HttpSession session = null;

		Object parameters[] = new Object[resourceMethodParamTypes.length];

		for (int i = 0; i < resourceMethodParamTypes.length; i++) {
			Class type = resourceMethodParamTypes[i];
			Annotation methodAnnotations[] = resourceMethodAllParamAnnotations[i];

			Object object = null;
			if (methodAnnotations.length == 0) {
				// Check if this is the REST service provider instance
				object = request.getRestService().getObject(type, null);
				// Otherwise match the type against the user, the request,
				// the response and the servlet objects
				if (object == null) {
					if (type.isAssignableFrom(RestUser.class)) {
						object = user;
					}
					else if (user != null && user.getUser() != null && type.isAssignableFrom(user.getUser().getClass())) {
						object = user.getUser();
					} else if (type.isAssignableFrom(RestfulRequest.class)) {
						object = request;
					} else if (type.isAssignableFrom(RestfulResponse.class)) {
						object = response;
					} else {
						if (session == null && request.getRequest() != null) {
							session = request.getRequest().getSession(false);
						}

						// The session may not always be present
						if (session != null && type.isAssignableFrom(session.getClass())) {
							object = session;
						} else if (request.getRequest() != null && type.isAssignableFrom(request.getRequest().getClass())) {
							object = request.getRequest();
						} else if (response.getResponse() != null && type.isAssignableFrom(response.getResponse().getClass())) {
							object = response.getResponse();
						} else if (type.isAssignableFrom(RequestPath.class)) {
							object = request.getRequestPath();
						} else {
							// type can be InputStream or Content explicitly,
							// or an object parsed from JSON or XML, or a
							// String
							object = getContent(request, null, type);
						}
					}
				}

			} else {
				// only the first HttpParam or PathVar annotation is used
				for (Annotation annotation : methodAnnotations) {

					// Find query parameters
					if (annotation instanceof HttpParam) {
						HttpParam httpParam = (HttpParam) annotation;
						String sval = null;
						switch (httpParam.placement()) {
						case HEADER:
							sval = request.getHeader(httpParam.value());
							if (sval != null) {
								if (type.isAssignableFrom(Date.class)) {
									object = new Date(request.getRequest().getDateHeader(httpParam.value()));
								} else if (type.isAssignableFrom(Integer.class)) {
									object = Integer.valueOf(request.getRequest().getIntHeader(httpParam.value()));
								}
							}
							break;

						case QUERY:
							sval = request.getParameter(httpParam.value());
							break;

						case PATH:
							RequestPath path = request.getRequestPath();
							String pathvar = httpParam.value();
							if ("*".equals(pathvar)) {
								sval = path.getRemainder();
							} else {
								sval = path.getPathVar(pathvar);
							}
							if (sval != null) {
								if (type.isAssignableFrom(Long.class)) {
									object = path.getPathVarLong(pathvar);
								} else if (type.isAssignableFrom(Integer.class)) {
									object = path.getPathVarInt(pathvar);
								}
							}
							break;

						case CONTENT:
							// object will be either a Content, InputStream,
							// Reader or String
							object = getContent(request, httpParam.value(), type);
							if (object instanceof String) {
								sval = (String) object;
								object = null;
							}
							break;
						}

						// match pattern for values of type String or Object
						if (sval != null) {
							if (!httpParam.pattern().equals(".*") && !sval.matches(httpParam.pattern())) {
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
										"malformed parameter: " + httpParam.value() + " must match the pattern: " + httpParam.pattern(),
										null, "com.elnotra.error.invalidparamnumber", httpParam.value());
							}
							if (sval.length() < httpParam.minLength()) {
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
										"malformed parameter: " + httpParam.value() + " minlength allowed is: "
												+ httpParam.minLength(),
										null, "com.elnotra.error.invalidparamnumber", httpParam.value());
							}
							if (sval.length() > httpParam.maxLength()) {
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
										"malformed parameter: " + httpParam.value() + " maxlength allowed is: "
												+ httpParam.maxLength(),
										null, "com.elnotra.error.invalidparamnumber", httpParam.value());
							}
						}

						if (sval == null && object == null) {
							if (httpParam.optional()) {
								break; // optional request params may be missing
										// no prob
							} else {
								// if required parameter is missing always
								// return 400 bad request
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
										"Missing parameters", null, "com.elnotra.error.missingparam", httpParam.value());
							}
						}
						if (object != null && type.isAssignableFrom(object.getClass())) {
							// do nothing
						} else if (type.isEnum()) {
							for (Object key : type.getEnumConstants()) {
								String value = null;
								try {
									value = (String) key.getClass().getMethod("value").invoke(key);
								} catch (Exception e) {
									value = ((Enum) key).name();
								}
								if (sval.equals(value)) {
									object = key;
									break;
								} else {
									object = null;
								}
							}
							if (object == null) {
								StringBuilder sb = new StringBuilder();
								for (Object key : type.getEnumConstants()) {
									String value = null;
									try {
										value = (String) key.getClass().getMethod("value").invoke(key);
									} catch (Exception e) {
										value = ((Enum) key).name();
									}
									sb.append(value).append(", ");
								}
								if (sb.length() > 0) {
									sb.delete(sb.length() - 2, sb.length());
								}
								throw new HttpCodeException(400, "malformed parameter: " + httpParam.value() + " must be from ["
										+ sb.toString() + "]", null, "com.elnotra.error.invalidparamnumber", httpParam.value());

							}
						} else if (type.isAssignableFrom(String.class)) {
							object = sval;
						} else if (Number.class.isAssignableFrom(type)) {
							if (object != null) {
								if (object instanceof Number) {
									throw new IllegalArgumentException("Value is not number type for " + httpParam.value());
								}
							} else {
								try {
									Method valueOf = type.getMethod("valueOf", new Class[] { String.class });
									object = valueOf.invoke(null, new Object[] { sval });
								} catch (Exception e) {
									throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
											"malformed parameter: " + httpParam.value() + " must be a number",
											null, "com.elnotra.error.invalidparamnumber", httpParam.value());
								}
							}
							Number no = (Number) object;
							if (no.longValue() < httpParam.min() || no.longValue() > httpParam.max()) {
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
										"malformed parameter: " + httpParam.value() + " must be between " + httpParam.min()
												+ " and " + httpParam.max(),
										null, "com.elnotra.error.invalidparamnumber", httpParam.value());
							}
						} else if (type.isAssignableFrom(Boolean.class) || type == boolean.class) {
							object = Boolean.valueOf(sval);
						} else if (type.isAssignableFrom(Date.class)) {
							// a date value MUST be present
							if (object == null) {
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
										"malformed parameter: " + httpParam.value() + " must be a date",
										null, "com.elnotra.error.invalidparamnumber", httpParam.value());
							}
						} else {
							object = parseObject(response.getRestService(), type, user, request.getRequestPath(), sval,
									httpParam.value());
							if (!httpParam.optional() && object == null) {
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST, httpParam.value()
										+ " not found", null, "com.elnotra.error." + httpParam.value() + "notfound", httpParam.value());
							}
						}
						break;

					} else if (annotation instanceof PathVar) {

						PathVar pathVar = (PathVar) annotation;
						String sval = null;
						String pathvar = pathVar.value();
						RequestPath path = request.getRequestPath();
						if ("*".equals(pathvar)) {
							sval = path.getRemainder();
						} else {
							sval = path.getPathVar(pathvar);
						}
						// match pattern for values of type String or Object
						if (sval != null) {
							if (!pathVar.pattern().equals(".*") && !sval.matches(pathVar.pattern())) {
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
										"malformed parameter: " + pathVar.value() + " must match the pattern: " + pathVar.pattern(),
										null, "com.elnotra.error.invalidparamnumber", pathVar.value());
							}
							if (sval.length() < pathVar.minLength()) {
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
										"malformed parameter: " + pathVar.value() + " minlength allowed is: "
												+ pathVar.minLength(),
										null, "com.elnotra.error.invalidparamnumber", pathVar.value());
							}
							if (sval.length() > pathVar.maxLength()) {
								throw new HttpCodeException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
										"malformed parameter: " + pathVar.value() + " maxlength allowed is: "
												+ pathVar.maxLength(),
										null, "com.elnotra.error.invalidparamnumber", pathVar.value());
							}
						}

						// This value may be null if it's in an optional path
						// portion not picked up on the URL
						if (sval != null) {
							if (type.isAssignableFrom(Long.class)) {
								object = path.getPathVarLong(pathvar);
							} else if (type.isAssignableFrom(Integer.class)) {
								object = path.getPathVarInt(pathvar);
							} else if (type.isAssignableFrom(String.class)) {
								object = sval;
							} else {
								object = parseObject(response.getRestService(), type, user, path, sval, pathVar.value());
							}
						}
						break;
					}
				}
			}

			if (object == null && type == boolean.class) {
				object = Boolean.FALSE;
			}
			parameters[i] = object;
		}

		// Now I invoke the method...
		HttpCodeException hce = null;
		try {
			if (log.isTraceEnabled()) {
				log.trace("ResourceImpl->before calling endpoint:" + request.getMethod() + " " + request.getPathInfo());
			}
			try {
				payload = resourceMethod.invoke(this.resource, parameters);
			} catch (Exception ex) {
				Exception cause = ex;
				// unwrap the invocation exceptions down to the root cause
				while (cause instanceof InvocationTargetException) {
					// we might have null pointer
					if (cause.getCause() instanceof Exception) {
						cause = (Exception) cause.getCause();
					} else {
						throw ex;
					}
				}
				if (log.isDebugEnabled() && !(cause instanceof HttpCodeException)) {
					log.debug("ResourceImpl->endpoint threw exception", cause);
				}
				response.setException(cause instanceof Exception ? cause : new RuntimeException(cause));

				throw cause;
			} finally {
				if (log.isTraceEnabled()) {
					log.trace("ResourceImpl->after calling endpoint:" + request.getMethod() + " " + request.getPathInfo());
				}
			}

			if (payload instanceof com.elnotra.data.Endpoint && "put".equals(resourceMethod.getName())) {
				Response res = new Response();
				res.setCode(201);
				res.setDetail("redirect");
				res.setLocation(((com.elnotra.data.Endpoint) payload).getHref());
				payload = res;
			}
			if (payload instanceof Response) {
				com.elnotra.data.Response res = (com.elnotra.data.Response) payload;
				response.setStatus(res.getCode());
				if (res.getLocation() != null) {
					response.setHeader("Location", res.getLocation());
				}
			}

		} catch (HttpCodeException ex) {
			hce = ex;
			hce.createdInPerform = true;
			payload = hce.getBody();
		} catch (Exception ex) {
			// no result is written for any other failure
			payload = null;
			throw ex;
		} finally {
			// send the result to the client first, then rethrow the
			// HttpCodeException to notify the caller
			write(request, response, payload, this);
			if (hce != null) {
				throw hce;
			}
		}
	}

	/**
	 * Set the method and action associated with this resource
	 * 
	 * @param method
	 *            GET, POST, PUT, etc...
	 * @param action
	 *            the path of the resource
	 */
	@Override
	public void setLocation(String method, String action) {
		this.method = method;
		this.action = action;
	}

	/**
	 * converts resource Action into a path for the request.
	 * 
	 * resolve any [var] from parameters, then from request path
	 * 
	 * @param request
	 *            required
	 * @param parameters
	 *            NULL allowed
	 * 
	 * @return the string representing the path associated with the resource
	 */
	public String toPath(RestfulRequest request, Map parameters) {
		StringBuilder sb = new StringBuilder();
		for (String value : (request.getContextPath() + '/' + action).split("/")) {
			if (value.trim().length() == 0) {
				continue;
			}
			// PathVars will show up with brackets []
			if (value.length() > 1 && value.charAt(0) == '[' && value.charAt(value.length() - 1) == ']') {
				String varname = value.substring(1, value.length() - 1);
				value = (parameters == null) ? null : (String) parameters.get(varname);
				if (value == null) {
					value = request.getRequestPath().getPathVar(varname);
				}
				if (value == null) {
					value = "[null]";
				}
			} else if ("*".equals(value)) {
				value = request.getRequestPath().getRemainder();
			}
			sb.append("/").append(value);
		}
		return sb.toString();
	}

	/**
	 * Report what functions are available as child resources for the resource as
	 * referenced from the request.
	 * 
	 * For example, if the request is to a GET player (that is, URI path
	 * /player/userId), then the service writes out a set of functions associated
	 * with resources directly off the player, e.g. /player/userId/groups or
	 * /player/userId/approve.
	 * 
	 * Nothing is written if there are no functions.
	 * 
	 * @param request
	 *            should never be null
	 * @param response
	 *            should never be null
	 * @throws Exception
	 */
	public void writeFunctions(RestfulRequest request, RestfulResponse response) throws Exception {
		// substring to dump the context path
		String toPath = toPath(request, null);
		boolean returnDoc = (request.getHeader("X-doc") != null);
		writeFunctions(request.getContextPath(), toPath.substring(request.getContextPath().length()), action, response, false,
				true, true, returnDoc);
	}

	/**
	 * write a set of subordinate links used by endpoint methods for embedding
	 * 
	 * @param request
	 *            required
	 * @param response
	 *            required
	 * @param exclude
	 *            names to omit from results in this call
	 * 
	 * @param toJSON
	 *            whether write request is formatted as JSON
	 */
	@SuppressWarnings("unchecked")
	void writeSubordinates(RestfulRequest request, RestfulResponse response, List<String> exclude, boolean toJSON) {
		try {
			boolean doc = (request.getHeader("X-doc") != null);
			List<ResourceImpl> resources = getResources(response.getRestService());
			for (ResourceImpl resourceImpl : resources) {
				Method endPoint = resourceImpl.resourceMethod;
				if (endPoint.equals(resourceMethod) || !"get".equals(endPoint.getName())) {
					continue;
				}
				String resourceAction = resourceImpl.action;
				if (!resourceAction.startsWith(action)) {
					continue;
				}
				// prefix matches
				// check remainder is a simple name
				String remainder = resourceAction.substring(action.length());
				// remainder is /name, len > 1
				if (remainder.length() > 1 && remainder.charAt(0) == '/' && remainder.indexOf("/", 1) == -1) {
					String field = remainder.substring(1);
					// skip single characters and pathvars such as [stat]
					if (field.length() <= 1 || field.charAt(0) == '[') {
						continue;
					}
					// Check the exclusion list
					if (exclude != null && exclude.contains(field)) {
						continue;
					}

					String reported = field;
					boolean slash = !request.getPathInfo().endsWith("/");
					String href = request.getContextPath() + request.getPathInfo() + (slash ? "/" : "") + reported;
					String description = resourceImpl.getDescription();
					if (toJSON) {
						// the href comes from the request path and is escaped
						// for use in a JSON string
						String jsonHref = href.replace("\\", "\\\\").replace("\"", "\\\"");
						StringBuilder sb = new StringBuilder();
						sb.append(", \"").append(reported).append("\": {").append("\"href\":\"").append(jsonHref).append("\"")
								.append(", \"embed\":true");
						if (doc) {
							sb.append(", \"description\":\"").append(description).append("\"");
						}
						sb.append("}");
						response.write(sb.toString());
					} else {
						response.openElement(reported);
						response.appendAttribute("href", href);
						response.appendAttribute("embed", "true");
						if (doc) {
							response.appendAttribute("description", description);
						}
						response.closeElement(reported);
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
}
