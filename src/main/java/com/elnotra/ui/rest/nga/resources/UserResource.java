/*
 * Handles the signed-in user's profile changes by turning form parameters into calls on the
 * back-end REST client held in `state.serverRestClient`, mostly under
 * `/rest/{partner}/users/{userId}`. Each change endpoint validates its input first. It then sends
 * a POST or PUT and treats any status other than 200 or 202 as a failure, which it logs and throws
 * as an `HttpCodeException` carrying an error code. After a successful change it refreshes the
 * cached user view. Success is reported by throwing an `HttpCodeException` with status 200 and
 * "OK", so these endpoints never return normally. `get` also stores complexity rules and password
 * questions in the state, and the password, username and security-question endpoints later read
 * them.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.data.Destination;
import com.elnotra.data.DestinationType;
import com.elnotra.data.Destinations;
import com.elnotra.data.PasswordQuestions;
import com.elnotra.data.TemperatureUnit;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.data.User;
import com.elnotra.ui.rest.nga.user.UserCommandsBuilder;
import com.elnotra.ui.rest.nga.user.UserCommandsValidation;
import com.elnotra.ui.rest.nga.user.UserPreferenceComplexityRules;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Resource("[partner]/ui/client/user")
public class UserResource implements UIResource.ClientResource.UserResource {
	
	/**
	 * Both names become the last path segment built by `getSecurityQsAction`: `allQuestions` is
	 * fetched with GET in `getPasswordQuestions`, and `setAnswers` receives a POST in
	 * `changeSecurityQs`.
	 */
	private static final String SET_ANSWERS_FUNCTION_NAME = "setAnswers";
	private static final String ALL_QUESTION_FUNCTION_NAME = "allQuestions";
	
	private static final Logger log = LoggerFactory.getLogger(UserResource.class);

	/**
	 * Each inner array is one name/value pair sent with the POST, for example {{"displayName",
	 * "Ann"}}; callers check the returned status themselves.
	 */
	private RestClient.Response executeUserCommand(UIResource.UIState state, String[][] params) throws Exception {
		String path = "/rest/" + state.partner + "/users/" + state.getUserId();
		return state.serverRestClient.POST(path, params);
	}
	
	/**
	 * The PUT sends the whole destination list, so the caller must pass every destination to keep,
	 * not just the ones being removed.
	 */
	private RestClient.Response executeUserRemoveSMSCommand(UIResource.UIState state, List<Destination> destinations) throws Exception {
		Destinations requestObject = new Destinations();
		requestObject.setDestination(destinations);
		String path = "/rest/" + state.partner + "/users/" + state.getUserId() + "/destinations";
		return state.serverRestClient.PUT(path, requestObject);
	}

	/**
	 * Any failure is logged and an empty list is returned, so `get` can still build its commands
	 * when destinations cannot be read.
	 */
	private List<Destination> getDestinationsFromRestAPI(UIResource.UIState state) {
		List<Destination> destinationsList = new ArrayList<Destination>();
		try {
			destinationsList = fetchDestinations(state);
		} catch (Exception e) {
			log.error("Error when accessing /rest/[partner]/users/[userId]/destinations endpoint", e);
		}		
		return destinationsList;
	}

	/**
	 * A status other than 200 throws with the 1.34 code; a 200 response whose body does not yield
	 * a `Destinations` object is treated as an empty `Destinations`.
	 */
	private List<Destination> fetchDestinations(UIResource.UIState state) throws Exception {
		String path = "/rest/" + state.partner + "/users/" + state.getUserId() + "/destinations";
		Destinations dests;
		RestClient.Response response = state.serverRestClient.GET(path);
		if (response.getStatus() != 200) {
			throw new HttpCodeException(response.getStatus(), "1.34-OPERATION_FAILED");
		}
		if (RestClient.getObject(Destinations.class, response) == null) {
			dests = new Destinations();
		} else {
			dests = (Destinations)response.dataObject;
		}
		return dests.getDestination();
	}

	/**
	 * The result may be null when the response yields no `PasswordQuestions`, and `get` checks for
	 * that.
	 */
	private PasswordQuestions getPasswordQuestions(UIResource.UIState state) throws Exception {
		String questionsPath = getSecurityQsAction(state, ALL_QUESTION_FUNCTION_NAME);
		RestClient.Response response = state.serverRestClient.GET(questionsPath);
		return RestClient.getObject(PasswordQuestions.class, response);
	}

	private String getSecurityQsAction(UIResource.UIState state, String action) {
		return "/rest/" + state.partner + "/users/" + state.getUserId() + "/" + action;
	}
	
	/**
	 * The parameters smsNumber1 to smsNumber3 map by position onto the SMS-only list, and only the
	 * exact value "true" counts. For example, smsNumber2=true with two SMS destinations selects
	 * the id of the second one; with just one SMS destination the size guard skips it.
	 */
	private List<Long> getSmsNumbersToBeRemoved(RestfulRequest restfulRequest, List<Destination> smsDestinationsList) {
		List<Long> smsNumbersToBeRemoved = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			HttpServletRequest request = restfulRequest.getRequest();
			if ("true".equals(request.getParameter("smsNumber" + (i+1))) && smsDestinationsList.size() > i) {
				smsNumbersToBeRemoved.add(smsDestinationsList.get(i).getId());
			}
		}
		return smsNumbersToBeRemoved;
	}

	/**
	 * Returns true at the first of smsNumber1 to smsNumber3 that equals "true". Unlike
	 * `getSmsNumbersToBeRemoved` it does not check list size, so it can pass even when nothing
	 * ends up selected.
	 */
	private boolean isRequestContainingAnySmsNumberParam(RestfulRequest restfulRequest) {
		for (int i = 0; i < 3; i++) {
			HttpServletRequest request = restfulRequest.getRequest();
			if ("true".equals(request.getParameter("smsNumber".concat(String.valueOf(i+1))))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the destination list by keeping every non-email destination as fetched and dropping
	 * all existing email ones. It then appends one new EMAIL destination, lowercased, for each
	 * non-empty emailAddressN parameter. For example, existing [SMS, EMAIL a@x] with
	 * emailAddress1=B@y and emailAddress2 empty becomes [SMS, EMAIL b@y].
	 */
	private void updateAlertDestinationsContact(UIResource.UIState state, RestfulRequest restfulRequest) throws Exception {
		Destinations requestObject = new Destinations();
		List<Destination> destLst = new ArrayList<Destination>();

		List<Destination> destinationsList = fetchDestinations(state);
		for (Destination d : destinationsList) {
			if (DestinationType.EMAIL.equals(d.getType())) {
				continue;
			}
			destLst.add(d);
		}
		// Slots from 1 up to `DESTINATION_EMAIL_MAX_NUMBER` are read; a missing or empty parameter
		// just skips that slot.
		with: for (int i = 1; i <= UserPreferenceComplexityRules.DESTINATION_EMAIL_MAX_NUMBER; i++) {
			String emailAddress = restfulRequest.getParameter("emailAddress".concat(String.valueOf(i)));
			if (emailAddress == null || emailAddress.isEmpty()) {
				continue with;
			}

			Destination emailDestObj = new Destination();
			emailDestObj.setType(DestinationType.EMAIL);
			emailDestObj.setAddress(emailAddress.toLowerCase());
			destLst.add(emailDestObj);
		}

		requestObject.setDestination(destLst);
		String path = "/rest/" + state.partner + "/users/" + state.getUserId() + "/destinations";
		RestClient.Response response = state.serverRestClient.PUT(path, requestObject);
		// A failure here throws with the 6.7 code, which also stops `changeEmailAddress` before it
		// sends the email change.
		if (response.getStatus() != 200 && response.getStatus() != 202) {
			log.error("Update alert destinations for given siteOwner {}:{} - status {}, errorMessage: {}", state.getUserId(), state.getUserLogin(), response.getStatus(), response.getErrorMessage());
			throw new HttpCodeException(response.getStatus(), "6.7-CHANGE_USER_CONTACT_INFO_FAILURE");
		}
	}
	
	@Endpoint(description="Change user profile display name.", gates={"Everyone"}, adminPermission="AppKey.rr")
	public void changeDisplayName(UIResource.UIState state, @PathVar("partner") String partner, 
						   @HttpParam(value="operationId", optional=true) String operationId, 
						   @HttpParam("displayName") String displayName) throws Exception {
		UserCommandsValidation.checkChangeDisplayName(state, displayName);
		RestClient.Response response = executeUserCommand(state, new String[][] { {"displayName", displayName} });
		if (response.getStatus() != 200 && response.getStatus() != 202) {
			log.error("Unable to change display name for user {}:{} - status {}, errorMessage: {}", state.getUserId(), state.getUserLogin(), response.getStatus(), response.getErrorMessage());
			throw new HttpCodeException(response.getStatus(), "6.2-CHANGE_DISPLAY_NAME_FAILURE");
		}
		// Refreshes the cached view through `post` before reporting success.
		post(state, state.getSession(), partner);
		
		throw new HttpCodeException(200, "OK");
	}
	
	@Endpoint(description="Change user contact information.", gates={"Everyone"}, adminPermission="AppKey.rr")
	public void changeEmailAddress(UIResource.UIState state, @PathVar("partner") String partner, 
						   @HttpParam(value="operationId", optional=true) String operationId, 
						   @HttpParam("emailAddress1") String emailAddress1, @HttpParam("currentPassword") String currentPassword,
						   RestfulRequest restfulRequest) throws Exception {
		UserCommandsValidation.checkChangeEmailAddress(state, currentPassword, emailAddress1, restfulRequest);
		
		// Only a site owner's alert destinations are rewritten, and this happens before the
		// account email changes; if the destination PUT fails, the email change is never sent.
		if (state.client != null && state.client.getSite() != null && state.client.getSite().isIsOwner()) {
			updateAlertDestinationsContact(state, restfulRequest);
		}

		// The address is lowercased, as the alert email destinations are.
		RestClient.Response response = executeUserCommand(state, new String[][] { {"emailAddress", emailAddress1.toLowerCase()} });
		
		if (response.getStatus() != 200 && response.getStatus() != 202) {
			log.error("Unable to change email for user {}:{} - status {}, errorMessage: {}", state.getUserId(), state.getUserLogin(), response.getStatus(), response.getErrorMessage());
			throw new HttpCodeException(response.getStatus(), "6.7-CHANGE_USER_CONTACT_INFO_FAILURE");
		}

		post(state, state.getSession(), partner);
		
		throw new HttpCodeException(200, "OK");
	}

	@Endpoint(description="Change user profile locale.", gates={"Everyone"}, adminPermission="AppKey.rr")
	public void changeLocale(UIResource.UIState state, @PathVar("partner") String partner, 
						   @HttpParam(value="operationId", optional=true) String operationId, 
						   @HttpParam(value="locale", pattern="[a-zA-Z]{2}_[a-zA-Z]{2}")
						   		String locale) throws Exception {
		// The parameter pattern guarantees two letter pairs joined by an underscore, so the split
		// always yields two elements. `Locale` lowercases the language and uppercases the country,
		// so "EN_us" is sent as "en_US".
		String[] localeArr = locale.split("_");
		Locale newLocale = new Locale(localeArr[0], localeArr[1]);

		RestClient.Response response = executeUserCommand(state, new String[][] { {"locale", newLocale.toString()} });
		if (response.getStatus() != 200 && response.getStatus() != 202) {
			log.error("Unable to change locale for user {}:{} - status {}, errorMessage: {}", state.getUserId(), state.getUserLogin(), response.getStatus(), response.getErrorMessage());
			throw new HttpCodeException(response.getStatus(), "6.3-CHANGE_LOCALE_FAILURE");
		}

		// The session and state keep the raw parameter, not the normalized form sent to the
		// server.
		ICGlobal.setSessionLocale(state.getSession(), locale);
		state.locale = locale;
		state.getSession().setAttribute("lastuserpreferencesupdate", Long.toString(0));
		state.getSession().setAttribute("lastuserinfoupdate", Long.toString(0));
		// Instead of calling `post`, this endpoint resets the two update attributes and refreshes
		// sub-resources directly.
		state.clientResource.refreshSubResources(state, 16383);
		
		throw new HttpCodeException(200, "OK");
	}

	@Endpoint(description="Change user password.", gates={"Everyone"}, adminPermission="AppKey.rr")
	public void changePassword(UIResource.UIState state, @PathVar("partner") String partner, 
						   @HttpParam(value="operationId", optional=true) String operationId, 
						   @HttpParam("currentPassword") String currentPassword, 
						   @HttpParam("newPassword") String newPassword) throws Exception {
		// Validation uses the complexity rules that the last `get` stored in the state.
		UserCommandsValidation.checkChangePassword(state.userPreferenceComplexityRules, state, currentPassword, newPassword);
	
		RestClient.Response response = executeUserCommand(state, new String[][] { {"currPassword", currentPassword}, {"password", newPassword} });
		if (response.getStatus() != 200 && response.getStatus() != 202) {
			log.error("Unable to change password for user {}:{} - status {}, errorMessage: {}", state.getUserId(), state.getUserLogin(), response.getStatus(), response.getErrorMessage());
			// The error code comes from the X-icErrorCode response header rather than a fixed
			// code.
			throw new HttpCodeException(response.getStatus(), response.getHeader("X-icErrorCode").toString());
		}
		// The state's password is updated only after the server has accepted the change.
		state.updatePassword(newPassword);
		post(state, state.getSession(), partner);
		
		throw new HttpCodeException(200, "OK");
	}

	@Endpoint(description="Change user security questions.", gates={"Everyone"}, adminPermission="AppKey.rr")
	public void changeSecurityQs(UIResource.UIState state, @PathVar("partner") String partner, 
						   @HttpParam(value="operationId", optional=true) String operationId, 
						   @HttpParam("numQs") Integer numQs, 
						   @HttpParam("currentPassword") String currentPassword, 
						   RestfulRequest restfulRequest) throws Exception {
		// Validation builds the answers payload from the request, checking it against the
		// questions cached by the last `get`.
		PasswordQuestions input = UserCommandsValidation.checkChangeSecurityQs(state, numQs, currentPassword, state.passwordQuestions, restfulRequest);
		
		String setAnswersPath = getSecurityQsAction(state, SET_ANSWERS_FUNCTION_NAME);
		RestClient.Response response = state.serverRestClient.POST(setAnswersPath, input);
		if (response.getStatus() != 200 && response.getStatus() != 202) {
			log.error("Unable to change security questions for user {}:{} - status {}, errorMessage: {}, path: {}", state.getUserId(), state.getUserLogin(), response.getStatus(), response.getErrorMessage(), setAnswersPath);
			throw new HttpCodeException(response.getStatus(), "6.6-CHANGE_SECURITY_QUESTION_FAILURE");
		}
		
		post(state, state.getSession(), partner);
		
		throw new HttpCodeException(200, "OK");
	}

	@Endpoint(description="Change user profile temperature unit.", gates={"Everyone"}, adminPermission="AppKey.rr")
	public void changeTemperatureUnit(UIResource.UIState state, @PathVar("partner") String partner, 
						   		@HttpParam(value="operationId", optional=true) String operationId, 
						   		@HttpParam(value="temperatureUnit", pattern="[cC|fF]")
						   			String temperatureUnit) throws Exception {
		// The unit is uppercased before sending, so "c" is sent as "C".
		RestClient.Response response = executeUserCommand(state, new String[][] { {"temperatureUnit", temperatureUnit.toUpperCase()} });
		if (response.getStatus() != 200 && response.getStatus() != 202) {
			log.error("Unable to change temperature unit for user {}:{} - status {}, errorMessage: {}", state.getUserId(), state.getUserLogin(), response.getStatus(), response.getErrorMessage());
			throw new HttpCodeException(response.getStatus(), "6.4-CHANGE_TEMPERATURE_UNIT_FAILURE");
		}
	
		// The session receives the value as given, while the cached profile gets the enum parsed
		// from the uppercased value.
		ICGlobal.setSessionTemperatureUnit(state.getSession(), temperatureUnit);
		state.getUserProfile().getSetting().setTemperatureUnit
			(TemperatureUnit.valueOf(temperatureUnit.toUpperCase()));
		state.getSession().setAttribute("lastuserpreferencesupdate", Long.toString(0));
		state.getSession().setAttribute("lastuserinfoupdate", Long.toString(0));
		post(state, state.getSession(), partner);
		
		throw new HttpCodeException(200, "OK");
	}

	@Endpoint(description="Change user profile login name.", gates={"Everyone"}, adminPermission="AppKey.rr")
	public void changeUsername(UIResource.UIState state, @PathVar("partner") String partner, 
						   @HttpParam(value="operationId", optional=true) String operationId, 
						   @HttpParam("currentPassword") String currentPassword, 
						   @HttpParam("newUsername") String newUsername) throws Exception {
		UserCommandsValidation.checkChangeUsername(state.userPreferenceComplexityRules, state, newUsername, currentPassword);
		
		RestClient.Response response = executeUserCommand(state, new String[][] { {"login", newUsername} });
		if (response.getStatus() != 200 && response.getStatus() != 202) {
			log.error("Unable to change login name for user {}:{} - status {}, errorMessage: {}", state.getUserId(), state.getUserLogin(), response.getStatus(), response.getErrorMessage());
			throw new HttpCodeException(response.getStatus(), response.getHeader("X-icErrorCode").toString());
		}

		// The change time is stored as a milliseconds string under user/usernameChangeDate.
		long currentTimeMilli = Calendar.getInstance().getTimeInMillis();
		state.getUserPreferences().setPreference("user/usernameChangeDate", Long.toString(currentTimeMilli));
		post(state, state.getSession(), partner);
		
		throw new HttpCodeException(200, "OK");
	}

	@Override
	@Endpoint(description="Get information about user.", gates={"Everyone"}, adminPermission="AppKey.rr")
	public User get(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception {
		RestClient.Response response = state.serverRestClient.GET(state.partner + "/users/" + state.getUserId());
		com.elnotra.data.User userObj = RestClient.getObject(com.elnotra.data.User.class, response);
		User res = new User();
		// When no user can be read, an empty `User` is returned and the cached rules and questions
		// in the state are left unchanged.
		if (userObj == null) return res;
	
		res.setLogin(userObj.getLogin());
		res.setDisplayName(userObj.getDisplayName());
		res.setLocale(userObj.getProfile().getSetting().getLocale());
		res.setTemperatureUnit(userObj.getProfile().getSetting().getTemperatureUnit().value());
		res.setEmailAddress(userObj.getEmailAddress());
		res.setUserId(userObj.getId());
		// As a side effect this replaces the state's complexity rules and password questions,
		// which the change endpoints read later.
		state.userPreferenceComplexityRules = new UserPreferenceComplexityRules(state, userObj);
		state.passwordQuestions = getPasswordQuestions(state);
		if (state.passwordQuestions != null) {
			// The flag is true only when the answered count equals the required count, for example
			// 3 of 3. When no questions were returned, the flag is never set.
			res.setSecurityQsSet(state.getAnsweredQsCount() == state.passwordQuestions.getRequiredCount().intValue());
		}
		// This uses the variant that swallows errors, so a failing destinations call does not fail
		// `get`.
		List<Destination> destinationsList = getDestinationsFromRestAPI(state);
		UserCommandsBuilder commandsBuilder = new UserCommandsBuilder(state, userObj);
		res.setCommands(commandsBuilder.buildCommands(state.userPreferenceComplexityRules, state.passwordQuestions, destinationsList));
		return res;
	}

	@Endpoint(gates={"Everyone"}, adminPermission="AppKey.rr")
	public void post(UIResource.UIState state, HttpSession session, 
			   @PathVar("partner") String partner) throws Exception {
		// Rebuilds the user view through `get` and stores it in the state; every successful change
		// endpoint except `changeLocale` ends here.
		state.replace(get(state, session, partner));
	}

	@Endpoint(description="Remove sms number from notifications list.", gates={"Everyone"}, adminPermission="AppKey.rr")
	public void removeSmsNumbers(UIResource.UIState state, @PathVar("partner") String partner, @HttpParam(value="operationId", optional=true) String operationId, RestfulRequest restfulRequest) throws Exception {
		// Sessions whose version is below 4.4 get a 500 with the 1.8 code.
		if (!Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4)) {
			throw new HttpCodeException(500, "1.8-OPERATION_NOT_SUPPORTED");
		}
		// Requests from non-owners, or requests with no smsNumberN parameter set to "true", are
		// rejected with a 500.
		if (state.client == null || state.client.getSite() == null || !state.client.getSite().isIsOwner() || !isRequestContainingAnySmsNumberParam(restfulRequest)) {
			throw new HttpCodeException(500, "1.34-OPERATION_FAILED");
		}		
		List<Destination> allDestinationsFromRestAPI = fetchDestinations(state);
		// Positions in the request refer to this SMS-only list, not to the full list.
		List<Destination> smsDestinationsList = Utilities.getDestinationsByType(allDestinationsFromRestAPI, DestinationType.SMS);		
		List<Long> smsNumbersToDelete = getSmsNumbersToBeRemoved(restfulRequest, smsDestinationsList); 
		// Matches are removed by id from the full list, so every other destination is kept. The
		// full list is then sent with PUT even when nothing matched.
		if (!smsNumbersToDelete.isEmpty()) {
			Iterator<Destination> iter = allDestinationsFromRestAPI.iterator();
			while (iter.hasNext()) {				
				Destination d = iter.next();
				if (smsNumbersToDelete.contains(d.getId())) {
					iter.remove();
				}
			}
		}
		RestClient.Response response = executeUserRemoveSMSCommand(state, allDestinationsFromRestAPI);
		if (response.getStatus() != 200 && response.getStatus() != 202) {
			log.error("Unable to remove the SMS number {}:{} - status {}, errorMessage: {}", state.getUserId(), state.getUserLogin(), response.getStatus(), response.getErrorMessage());
			throw new HttpCodeException(response.getStatus(), "6.8-REMOVE_SMS_NUMBER_FAILURE");
		}
		
		post(state, state.getSession(), partner);
		throw new HttpCodeException(200, "OK");
	}
}
