/*
 * Declares get, post and delete handlers that take a partner, a test endpoint name and a parameter
 * map, each returning a PostResponse.
 */
package com.elnotra.ui.rest.nga.resources;

import java.util.Map;

public interface TestResourceListener {
    PostResponse get(String partner, String testEndpoint, Map<String, String[]> parameterMap);

    PostResponse post(String partner, String testEndpoint, Map<String, String[]> parameterMap);

    PostResponse delete(String partner, String testEndpoint, Map<String, String[]> parameterMap);
}
