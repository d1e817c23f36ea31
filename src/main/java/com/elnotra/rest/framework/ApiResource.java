/*
 * Serves the API's self-description: a root endpoint, a doc endpoint and an xsd endpoint. The doc
 * endpoint writes an XML listing of each resource whose HTTP method is GET and whose Java method
 * is get(). The xsd endpoint returns the schema from the classpath. The doc listing reads the
 * registered ResourceImpl list once. For each listed resource it scans the same list again to link
 * that resource's direct children, so the work grows with the square of the resource count.
 */
package com.elnotra.rest.framework;

import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.Resource;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

@Resource("[partner]/api")
public class ApiResource {

	/**
	 * Returns a new, empty data Endpoint object; because the method is annotated, the doc listing
	 * reports this return type as the path's outputType.
	 */
	@Endpoint(description="The root node for API related endpoints.",
			gates="Everyone")
	public com.elnotra.data.Endpoint get() throws Exception {
		return new com.elnotra.data.Endpoint();
	}
	
	@Resource("doc")
	public static class DocResource {

		@Endpoint(description="Returns a XML formatted documentation of all endpoints.",
				gates="Everyone")
		public void get(RestfulRequest request, RestfulResponse response) throws Exception {
			// Each element opened inside the loop is closed before the next iteration, so the
			// output is one <resources> root with one <resource> child per documented endpoint.
			response.openElement("resources");

			List<ResourceImpl> resources = ResourceImpl.getResources(response.getRestService());
			for(Iterator<ResourceImpl> itor = resources.iterator(); itor.hasNext(); ) {
				ResourceImpl resource = itor.next();

				String method = resource.method;
				String action = resource.action;
				Method resourceMethod = resource.resourceMethod;
				String httpGates = null;
				// Gate names are joined with commas in list order, e.g. gates named A and B give
				// "A,B"; with no gates httpGates stays null and no gates attribute is written.
				if ( ! resource.gates.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					sb.append(resource.gates.get(0).getName());
					for (int i = 1; i < resource.gates.size(); ++i) {
						sb.append(",");
						sb.append(resource.gates.get(i).getName());
					}
					httpGates = sb.toString();
				}
				String adminPermission = null;
				if (resource.adminPermission != null) {
					adminPermission = resource.adminPermission;
				}
				
				Endpoint annotation = (resource.resourceMethod != null) ? resource.resourceMethod.getAnnotation(Endpoint.class):null;
				// The output type is the Java return type of an @Endpoint-annotated method;
				// unannotated methods get none, and void return types are skipped further down.
				Class<?> outputType = (annotation != null) ? resource.resourceMethod.getReturnType():null;

				// Only document GET endpoints served by a get() method.
				if ("get".equalsIgnoreCase(method) && "get".equals(resourceMethod.getName())) {
					response.openElement("resource");
					response.appendAttribute("path", action);
					if (annotation != null && annotation.description().length() > 0) {
						response.appendAttribute("description", annotation.description());
					}
					if (httpGates != null && httpGates.length() > 0) {
						response.appendAttribute("gates", httpGates);
					}
					if (adminPermission != null && adminPermission.length() > 0) {
						response.appendAttribute("adminPermission", adminPermission);
					}
					if (outputType != null && ! void.class.equals(outputType)) {
						// primitives and arrays have no package
						int packageLen = outputType.getPackage() == null ? -1 : outputType.getPackage().getName().length();
						String cn = outputType.getName();
						// Short class name with its first letter lowercased. For
						// com.elnotra.data.Endpoint the package length is 17, so charAt(18) is
						// 'E' and the result is "endpoint". Nested classes keep the '$', e.g.
						// "restfulRequest$Content".
						String localCn = Character.toLowerCase(cn.charAt(packageLen+1)) + cn.substring(packageLen+2);
						response.appendAttribute("outputType", localCn);
					}
					try {
						// Second pass over the same list to find direct children of this resource:
						// action "a/b" and action2 "a/b/c" leave remainder "c", which becomes <c
						// href="ctx/a/b/c"/>, while "a/b/c/d" is rejected for its second slash.
						for(Iterator<ResourceImpl> itor2 = resources.iterator(); itor2.hasNext();) {
							ResourceImpl resource2 = itor2.next();
							String method2 = resource2.method;
							String action2 = resource2.action;
							// Is this a child of ours?
							Method resourceMethod2 = resource2.resourceMethod;
							if (action2.startsWith(action)) {
								if ("get".equalsIgnoreCase(method2) && "get".equals(resourceMethod2.getName())) {
									String remainder = action2.substring(action.length());
									if (remainder.length() > 1 && remainder.charAt(0) == '/' && remainder.indexOf("/", 1)==-1) {
										remainder = remainder.substring(1); //skip the leading /
										// 'remainder' is a direct-child at this point
										if (remainder.length() <= 1 || remainder.charAt(0) == '[') {
											continue;
										}
										response.openElement(remainder);
										response.appendAttribute("href", request.getContextPath() + "/" + action2);
										response.closeElement(remainder);
									}
								}
							}
						}
					}
					catch(Exception e) {
						// A failure while linking children is printed and swallowed, so the
						// functions and the closing tag for this resource are still written.
						e.printStackTrace();
					}
					// Runs after the child links and before closeElement, so anything it writes
					// stays inside this <resource> element.
					ResourceImpl.writeFunctions(request.getContextPath(), null, action, response, false, true, true, true);

					response.closeElement("resource");
				}
			}
			response.closeElement("resources");
		}

	}

	@Resource("xsd")
	public static class XsdResource {
		@Endpoint(description="Returns schema for xml content returned by various endpoints.",
				gates="Everyone")
		public RestfulRequest.Content get() throws Exception {
			// common.xsd is looked up through the current thread's context class loader, so it
			// must be on the application classpath. The connection's input stream and content type
			// are passed to the Content as they are.
			URL url = Thread.currentThread().getContextClassLoader().getResource("common.xsd");
			URLConnection cnx = url.openConnection();
			RestfulRequest.Content ctnt = new RestfulRequest.Content("common.xsd", cnx.getInputStream(), -1, cnx.getContentType(), null, -1L, null);
			return ctnt;
		}
	}


}
