/*
 * Validates user-preference change requests for the login name, security questions, password,
 * email addresses and display name before they are applied. Each failure is reported as an
 * HttpCodeException with status 400 and a message localized through the session's ICGlobal. Every
 * check except the display-name check first compares the supplied current password with the one
 * held in UIState. The username and password checks run the active rule maps from
 * UserPreferenceComplexityRules. The security-question check builds and returns the
 * PasswordQuestions to save, while the other checks return nothing and succeed simply by not
 * throwing.
 */
package com.elnotra.ui.rest.nga.user;

import com.elnotra.data.PasswordQuestion;
import com.elnotra.data.PasswordQuestions;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.ui.rest.nga.data.OperationCaption;
import com.elnotra.ui.rest.nga.resources.UIResource.UIState;
import com.elnotra.ui.rest.nga.user.complexity.ComplexityRule;
import com.elnotra.ui.rest.nga.user.complexity.EmailValidator;
import com.elnotra.ui.rest.nga.user.complexity.UserNameAllowChangeRule;
import com.elnotra.ui.rest.nga.user.complexity.UserNameChangeDateRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCommandsValidation {
	/**
	 * True only for a non-null, non-empty string; the email loop uses it so that blank slots are
	 * neither lowercased nor counted for uniqueness.
	 */
	private static boolean checkIfNotNullOrEmpty(String value){
		if(value != null && !value.isEmpty())
			return true;
		else
			return false;
	}
	
	public static void checkChangeUsername(UserPreferenceComplexityRules complexityRules, UIState state, String userName, String currentPassword) throws Exception {
		ICGlobal iCGlobal = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
		if(!currentPassword.equals(state.getUserPassword()))
			throw new HttpCodeException(400, iCGlobal.string("STR.MESSAGE_PASSWORD_VERIFICATION_FAILURE"));
		
		UserNameAllowChangeRule userNameAllowChangeRule=complexityRules.getUserNameAllowChangeRule();
		UserNameChangeDateRule userNameChangeDateRule=complexityRules.getUserNameChangeDateRule();
		// The change is refused before any complexity rule runs if the allow-change rule is active
		// or if the date rule's check(null) returns true. The message comes from the allow-change
		// rule whenever that rule is active, and otherwise from the date rule.
		if((userNameAllowChangeRule.isActive()) || userNameChangeDateRule.check(null))
			throw new HttpCodeException(400, userNameAllowChangeRule.isActive()?userNameAllowChangeRule.getRuleMessage():userNameChangeDateRule.getRuleMessage());
		
		Map<Integer,ComplexityRule> activeUserNameRules=complexityRules.getActiveUserNameRules();
		boolean itIsReturningError=false;
		List<OperationCaption>complexityRequirements=new ArrayList<OperationCaption>();
		// Every active rule is evaluated instead of stopping at the first failure, so one response
		// lists all unmet requirements. Each failing rule adds its map key as the id and its
		// message as the label; for example, if rules 2 and 4 fail, the list holds ids 2 and 4.
		for(Entry<Integer,ComplexityRule> rule : activeUserNameRules.entrySet()) {
			boolean isValidUserName=rule.getValue().check(userName);
			if(!isValidUserName){
				itIsReturningError=true;
				OperationCaption complexityRequirement=new OperationCaption();
				complexityRequirement.setId(rule.getKey());
				complexityRequirement.setLabel(rule.getValue().getRuleMessage());
				complexityRequirements.add(complexityRequirement);
			}
		}
		if(itIsReturningError)
			throw new HttpCodeException(400, iCGlobal.string("STR.ERRORCODES.6.1-CHANGE_LOGIN_NAME_FAILURE"), complexityRequirements, null, null);
	}

	/**
	 * Reads the request parameters securityQ1/securityA1 through securityQn/securityAn, where n is
	 * secrQsRequiredCount. With a count of 0 the loop never runs, and the result carries only the
	 * login, the password and the count.
	 */
	public static PasswordQuestions checkChangeSecurityQs(UIState state, Integer secrQsRequiredCount, String currentPassword, PasswordQuestions secrQsFromConfiguration, RestfulRequest httpRequest) {
		ICGlobal iCGlobal = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
		if(!currentPassword.equals(state.getUserPassword()))
			throw new HttpCodeException(400, iCGlobal.string("STR.MESSAGE_PASSWORD_VERIFICATION_FAILURE"));
	
		PasswordQuestions secrQsToSaveToServerREST=new PasswordQuestions();
		secrQsToSaveToServerREST.setLogin(state.getUserLogin());
		secrQsToSaveToServerREST.setPassword(state.getUserPassword());
		secrQsToSaveToServerREST.setRequiredCount(secrQsRequiredCount);
		List<PasswordQuestion>fullSecrQsFromConfiguration=secrQsFromConfiguration.getPasswordQuestion();
		Set<String>uniqueSecQsQuestions= new HashSet<String>();
		for (int i=1; i<=secrQsRequiredCount; i++){
			PasswordQuestion secrQsToSaveToServer=new PasswordQuestion();
			String selectedPasswordQestion=httpRequest.getParameter("securityQ"+String.valueOf(i));
			String selectedAnswerHash=httpRequest.getParameter("securityA"+String.valueOf(i));
			
			if(selectedPasswordQestion==null || selectedPasswordQestion.isEmpty() || selectedAnswerHash==null || selectedAnswerHash.isEmpty()){
				throw  new HttpCodeException(400, iCGlobal.string("STR.USER.CHANGE_SQ.SELECT_ALL_QUESTIONS_AND_ANSWERS"));
			}
			// Only the upper bound is enforced here, because empty answers were already rejected
			// just above; the minimum of 1 appears only in the message. The message arguments are
			// the localized field label, the minimum and the maximum, for example the answer
			// label, "1" and "64".
			if (selectedAnswerHash.length() > UserPreferenceComplexityRules.USER_SECURITY_ANSWER_MAX_LENGTH){
				 String maxLength = iCGlobal.string("STR.USER.ANSWER");
				 String minLength = UserPreferenceComplexityRules.USER_SECURITY_ANSWER_MIN_LENGTH.toString();
				 String maxVal = UserPreferenceComplexityRules.USER_SECURITY_ANSWER_MAX_LENGTH.toString();
				 String []args = {maxLength, minLength, maxVal };
				 throw new HttpCodeException(400, iCGlobal.string("STR.CR.LENGTH.CHECKRULE.MIN_MAX", args));
			}
			// the selected question parameter is an index into the configured questions
			PasswordQuestion onlyOneRelevantSecurityQuestion;
			// The index is zero-based through List.get, so "0" picks the first configured question
			// and "2" the third. A non-numeric or out-of-range value, including a negative one,
			// produces the same "select all" message as missing input.
			try {
				onlyOneRelevantSecurityQuestion=fullSecrQsFromConfiguration.get(Integer.valueOf(selectedPasswordQestion));
			} catch (NumberFormatException | IndexOutOfBoundsException e) {
				throw  new HttpCodeException(400, iCGlobal.string("STR.USER.CHANGE_SQ.SELECT_ALL_QUESTIONS_AND_ANSWERS"));
			}
			
			String selectedAnswer=selectedAnswerHash;
				
			secrQsToSaveToServer.setQuestion(onlyOneRelevantSecurityQuestion.getQuestion());
			secrQsToSaveToServer.setAnswer(selectedAnswer);
			// Uniqueness is compared on the configured question text, so two different indices
			// that resolve to the same text also collide. The duplicate message embeds the label
			// looked up as "STR.SERVER." followed by the upper-cased question.
			boolean isUniqueSecQsQuestion=uniqueSecQsQuestions.add(secrQsToSaveToServer.getQuestion());
			if(!isUniqueSecQsQuestion)
				throw  new HttpCodeException(400, iCGlobal.string("STR.USER.CHANGE_SQ.UNIQUE_QUESTIONS_REQUIRED", iCGlobal.string("STR.SERVER." + secrQsToSaveToServer.getQuestion().toUpperCase())));
			
			// Questions are appended in parameter order from 1 to n.
			secrQsToSaveToServerREST.getPasswordQuestion().add(secrQsToSaveToServer);
		}
		return secrQsToSaveToServerREST;
	}
	
	public static void checkChangePassword(UserPreferenceComplexityRules complexityRules, UIState state, String currentPassword, String newPassword) {
		ICGlobal iCGlobal = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
		if(!currentPassword.equals(state.getUserPassword()))
			throw new HttpCodeException(400, iCGlobal.string("STR.MESSAGE_PASSWORD_VERIFICATION_FAILURE"));
		
		Map<Integer,ComplexityRule> activeUserPasswordRules=complexityRules.getActiveUserPasswordRules();
		boolean itIsReturningError=false;
		List<OperationCaption>complexityRequirements=new ArrayList<OperationCaption>();
		// Same collect-all approach as for the username: every failing password rule adds its key
		// and message to the list before the single exception is thrown.
		for(Entry<Integer,ComplexityRule> rule : activeUserPasswordRules.entrySet()) {
			boolean isValidPassword=rule.getValue().check(newPassword);
			if(!isValidPassword){
				itIsReturningError=true;
				OperationCaption complexityRequirement=new OperationCaption();
				complexityRequirement.setId(rule.getKey());
				complexityRequirement.setLabel(rule.getValue().getRuleMessage());
				complexityRequirements.add(complexityRequirement);
			}
		}
		if(itIsReturningError)
			throw new HttpCodeException(400, iCGlobal.string("STR.ERRORCODES.6.5-CHANGE_PASSWORD_FAILURE"), complexityRequirements, null, null);
	}

	public static void checkChangeEmailAddress(UIState state, String currentPassword, String smtpUserDisplayName, RestfulRequest httpRequest) {
		ICGlobal iCGlobal = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
		if(!currentPassword.equals(state.getUserPassword()))
			throw new HttpCodeException(400, iCGlobal.string("STR.MESSAGE_PASSWORD_VERIFICATION_FAILURE"));
		
		if(smtpUserDisplayName == null || smtpUserDisplayName.isEmpty())
			throw new HttpCodeException(400, iCGlobal.string("STR.ONE_EMAIL_ADDRESS_IS_REQUIRED"));
		
		EmailValidator emailValidatorHelper=new EmailValidator(UserPreferenceComplexityRules.USER_EMAIL_REG_EXP);
		
		Set<String>uniqueEmails=new HashSet<String>();
		// Checks the fixed slots emailAddress1 through emailAddress3. A missing or empty slot
		// passes isValidEmailAddressOrEmpty and is skipped by the uniqueness set.
		for (int smNo=1; smNo<=UserPreferenceComplexityRules.DESTINATION_EMAIL_MAX_NUMBER; smNo++){ 	
			String currentEmail=httpRequest.getParameter("emailAddress"+String.valueOf(smNo));
			if(checkIfNotNullOrEmpty(currentEmail))
				currentEmail=currentEmail.toLowerCase();
			
			boolean isEmail=emailValidatorHelper.isValidEmailAddressOrEmpty(currentEmail);
			if(!isEmail)
				throw new HttpCodeException(400, iCGlobal.string("STR.NOT_VALID_EMAIL_ADDRESS", currentEmail));
			
			if(checkIfNotNullOrEmpty(currentEmail) && !uniqueEmails.add(currentEmail))
				throw  new HttpCodeException(400, iCGlobal.string("STR.DIFFERENT_EMAIL_ADDRESS"));
		}
	}

	public static void checkChangeDisplayName(UIState state, String displayName) throws Exception {
		ICGlobal iCGlobal = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
		if (displayName.isEmpty()){
			throw new HttpCodeException(400, iCGlobal.string("STR.USER.DISPLAY_NAME_IS_REQUIRED"));
		}
		// Names longer than 30 characters are rejected; empty names were caught above, so the
		// minimum of 1 appears only in the message text.
		if (displayName.length() > UserPreferenceComplexityRules.USER_DISPLAY_NAME_MAX_LENGTH){
			 String maxLength = iCGlobal.string("STR.USER.DISPLAY_NAME");
			 String minLength = UserPreferenceComplexityRules.USER_DISPLAY_NAME_MIN_LENGTH.toString();
			 String maxVal = UserPreferenceComplexityRules.USER_DISPLAY_NAME_MAX_LENGTH.toString();
			 String []args = {maxLength, minLength, maxVal };
			 throw new HttpCodeException(400, iCGlobal.string("STR.CR.LENGTH.CHECKRULE.MIN_MAX", args));
		}
		// The whole name must match [^"\\|]+, meaning one or more characters with no double quote,
		// backslash or vertical bar; for example "Ann|B" fails. The pattern is compiled on each
		// call.
		Pattern pattern = Pattern.compile(UserPreferenceComplexityRules.USER_DISPLAY_NAME_REG_EXP);
	    Matcher matcher = pattern.matcher(displayName);
		if(!matcher.matches()){
			throw new HttpCodeException(400, iCGlobal.string("STR.VALID_NAME_REQUIREMENTS", iCGlobal.string("STR.USER.DISPLAY_NAME")));
		}
	}
}
