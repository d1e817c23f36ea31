/*
 * Builds the per-request sets of login-name and password complexity rules that
 * UserCommandsValidation runs, and holds the fixed limits for display names, security answers and
 * email addresses. Each rule is constructed with the UIState, a localized field label and usually
 * a key string, and only rules whose isActive() returns true are kept. The two active-rule maps
 * are built on first request and cached in the instance, so later calls return the same map. The
 * remaining getters construct a new rule on every call.
 */
package com.elnotra.ui.rest.nga.user;

import com.elnotra.data.User;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.ui.rest.nga.resources.UIResource.UIState;
import com.elnotra.ui.rest.nga.user.complexity.AllowedCharactersRule;
import com.elnotra.ui.rest.nga.user.complexity.ComplexityRule;
import com.elnotra.ui.rest.nga.user.complexity.ConsecutiveCharactersRule;
import com.elnotra.ui.rest.nga.user.complexity.DictionaryPasswordRule;
import com.elnotra.ui.rest.nga.user.complexity.EmailFormatRule;
import com.elnotra.ui.rest.nga.user.complexity.FirstLastLetterOrNumberRule;
import com.elnotra.ui.rest.nga.user.complexity.LengthCheckRule;
import com.elnotra.ui.rest.nga.user.complexity.MinLettersRule;
import com.elnotra.ui.rest.nga.user.complexity.MinLowerCaseRule;
import com.elnotra.ui.rest.nga.user.complexity.MinNumberOrSymbolRule;
import com.elnotra.ui.rest.nga.user.complexity.MinNumbersRule;
import com.elnotra.ui.rest.nga.user.complexity.MinSymbolsRule;
import com.elnotra.ui.rest.nga.user.complexity.MinUppercaseRule;
import com.elnotra.ui.rest.nga.user.complexity.PersonalInfoRule;
import com.elnotra.ui.rest.nga.user.complexity.UserNameAllowChangeRule;
import com.elnotra.ui.rest.nga.user.complexity.UserNameChangeDateRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPreferenceComplexityRules {
	/**
	 * Key strings passed to the rule constructors; they are private and used only when the rules
	 * are built below.
	 */
	private static final String PASSWORD_CONSECUTIVE_CHARS="complexity/password/consecutiveChars";
	private static final String PASSWORD_MAX_LENGTH="complexity/password/maxLength";
    private static final String PASSWORD_MIN_LENGTH="complexity/password/minLength";
    private static final String PASSWORD_MIN_LETTERS="complexity/password/minLetters";
    private static final String PASSWORD_MIN_LOWER_CASE="complexity/password/minLowerCase";
    private static final String PASSWORD_MIN_NUMBERS="complexity/password/minNumbers";
    private static final String PASSWORD_MIN_NUMBER_OR_SYMBOL="complexity/password/minNumberOrSymbol";
    private static final String PASSWORD_MIN_SYMBOLS="complexity/password/minSymbols";
    private static final String PASSWORD_MIN_UPPER_CASE="complexity/password/minUpperCase";
    private static final String PASSWORD_NO_PERSONAL_INFO="complexity/password/noPersonalInfo";
    private static final String USER_NAME_ALLOWED_CHARACTERS="complexity/userName/allowedCharacters";
    private static final String USER_NAME_EMAIL_PATTERN="complexity/userName/emailPattern";
    private static final String USER_NAME_FIRST_LAST_LETTER_OR_NUMBER="complexity/userName/firstLastLetterOrNumber";
    private static final String USER_NAME_MAX_LENGTH="complexity/userName/maxLength";
    private static final String USER_NAME_MIN_LENGTH="complexity/userName/minLength";
    private static final String USER_NAME_MIN_LETTERS="complexity/userName/minLetters";
    private static final String USER_NAME_MIN_NUMBERS="complexity/userName/minNumbers";
    
    /**
     * Public limits read by UserCommandsValidation, where only the maximum values are enforced and
     * the minimum values appear in message text.
     */
    public static final Integer USER_DISPLAY_NAME_MIN_LENGTH=1;
    public static final Integer USER_DISPLAY_NAME_MAX_LENGTH=30;
    public static final Integer USER_SECURITY_ANSWER_MIN_LENGTH=1;
    public static final Integer USER_SECURITY_ANSWER_MAX_LENGTH=64;
    public static final Integer CURRENT_PASSWORD_PARAM_MIN_LENGTH=1;
    public static final Integer CURRENT_PASSWORD_PARAM_MAX_LENGTH=50;

    public static final Integer USER_EMAIL_MIN_LENGTH=5;
    public static final Integer USER_EMAIL_MAX_LENGTH=255;
    /**
     * Number of emailAddressN request slots that the email check walks through.
     */
    public static final Integer DESTINATION_EMAIL_MAX_NUMBER=3;
    
    public static final String USER_EMAIL_REG_EXP="";
    public static final String USER_DISPLAY_NAME_REG_EXP="[^\"\\\\|]+";
    
    public static final int SMS_MAX_NO=3;
	public static final String SMS_NUMBER="smsNumber";
	
    /**
     * Caches that stay null until the matching getter first runs; they are never cleared
     * afterwards.
     */
    private Map<Integer, ComplexityRule>activeUserNameRules;
    private Map<Integer, ComplexityRule>activeUserPasswordRules;
    private UIState state;
    private User serverRestUser;
    
    public UserPreferenceComplexityRules(UIState state, User serverRestUser){
    	this.state = state;
    	this.serverRestUser=serverRestUser;
    }
	
	// keys the active rules from 1 upwards, in list order
	private Map<Integer, ComplexityRule> getActiveComplexityRules(List<ComplexityRule> userNameRules){
		Map<Integer, ComplexityRule>activeComplexityRules = new HashMap<>();
		int key=1;
		// Keys stay gapless because inactive rules are skipped without consuming a number. For
		// example, if rules 2 and 5 of six are inactive, keys 1 to 4 map to rules 1, 3, 4 and 6,
		// and these keys become the ids reported back on failure.
		for(ComplexityRule nameRule : userNameRules) {
			if(nameRule.isActive()){
				activeComplexityRules.put(key, nameRule);
				key++;
			}
		}
		return activeComplexityRules;
	}
	
	/**
	 * The order of the adds below fixes each rule's key, and all six rules share the single
	 * localized label STR.USER.USERNAME.
	 */
	public Map<Integer, ComplexityRule>getActiveUserNameRules(){
		if(activeUserNameRules!=null)
			return activeUserNameRules;
		
		ICGlobal iCGlobal = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());	
		
		List<ComplexityRule> userNameRules= new ArrayList<ComplexityRule>();
		String userNameText=iCGlobal.string("STR.USER.USERNAME");
		userNameRules.add(new AllowedCharactersRule(state,userNameText,USER_NAME_ALLOWED_CHARACTERS));
		userNameRules.add(new LengthCheckRule(state, userNameText, USER_NAME_MIN_LENGTH, USER_NAME_MAX_LENGTH));
		userNameRules.add(new MinNumbersRule(state,userNameText,USER_NAME_MIN_NUMBERS));
		userNameRules.add(new MinLettersRule(state,userNameText,USER_NAME_MIN_LETTERS));
		userNameRules.add(new FirstLastLetterOrNumberRule(state,userNameText,USER_NAME_FIRST_LAST_LETTER_OR_NUMBER));
        userNameRules.add(new EmailFormatRule(state,userNameText,USER_NAME_EMAIL_PATTERN));

        activeUserNameRules=getActiveComplexityRules(userNameRules);
		return activeUserNameRules;
	}
	
	public Map<Integer, ComplexityRule>getActiveUserPasswordRules(){
		if(activeUserPasswordRules!=null)
			return activeUserPasswordRules;
		
		ICGlobal iCGlobal = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());	
		
		List<ComplexityRule> userPasswordRules= new ArrayList<ComplexityRule>();
		String userPasswordText=iCGlobal.string("STR.USER.PASSWORD");
		// Only PersonalInfoRule receives the User from the constructor, and DictionaryPasswordRule
		// is the only password rule built without a key string.
		PersonalInfoRule personalInfoRuleRule=new PersonalInfoRule(state,userPasswordText, serverRestUser, PASSWORD_NO_PERSONAL_INFO);
		userPasswordRules.add(personalInfoRuleRule);
		userPasswordRules.add(new ConsecutiveCharactersRule(state,userPasswordText,PASSWORD_CONSECUTIVE_CHARS));
		userPasswordRules.add(new MinNumbersRule(state,userPasswordText,PASSWORD_MIN_NUMBERS));
		userPasswordRules.add(new MinLettersRule(state,userPasswordText,PASSWORD_MIN_LETTERS));  			
		userPasswordRules.add(new MinNumberOrSymbolRule(state,userPasswordText,PASSWORD_MIN_NUMBER_OR_SYMBOL));
		userPasswordRules.add(new MinSymbolsRule(state,userPasswordText,PASSWORD_MIN_SYMBOLS));
		userPasswordRules.add(new MinUppercaseRule(state,userPasswordText,PASSWORD_MIN_UPPER_CASE));
        userPasswordRules.add(new MinLowerCaseRule(state,userPasswordText,PASSWORD_MIN_LOWER_CASE));
		userPasswordRules.add(new LengthCheckRule(state, userPasswordText, PASSWORD_MIN_LENGTH,PASSWORD_MAX_LENGTH));
		userPasswordRules.add(new DictionaryPasswordRule(state,userPasswordText));
		
		activeUserPasswordRules=getActiveComplexityRules(userPasswordRules);
		return activeUserPasswordRules;
	}
	
	/**
	 * Neither cached nor filtered by isActive, so the rule is returned even when inactive. It uses
	 * the same keys as the length rule in the password set but is a separate instance.
	 */
	public LengthCheckRule getPasswordLengthCheckRule(){
		ICGlobal iCGlobal = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());	
		String userPasswordText=iCGlobal.string("STR.USER.PASSWORD");
    	return new LengthCheckRule(state, userPasswordText, PASSWORD_MIN_LENGTH,PASSWORD_MAX_LENGTH);
    }
	
	/**
	 * Both rules are built fresh with a null second argument; checkChangeUsername consults them
	 * before any complexity rule.
	 */
	public UserNameAllowChangeRule getUserNameAllowChangeRule(){
		return  new UserNameAllowChangeRule(state, null);
    }

	public UserNameChangeDateRule getUserNameChangeDateRule(){
		return  new UserNameChangeDateRule(state, null);
    }
}
