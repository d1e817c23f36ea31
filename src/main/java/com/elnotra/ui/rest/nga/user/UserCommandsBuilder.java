/*
 * Assembles the set of user-preference commands offered to the UI: change username, display name,
 * locale, temperature unit, password, email addresses, and optionally security questions and
 * SMS-number removal. Every command is a POST whose action comes from
 * UIResource.ClientResource.getActionForCommand with the object name "user" and a command name.
 * Each command also carries parameter descriptors: text inputs with length bounds, default values
 * and captions, or select lists with options. The constructor fixes the UI state, the user record
 * and a session-locale string source that all builders share. buildCommands is the only public
 * entry and calls each private builder once.
 */
package com.elnotra.ui.rest.nga.user;

import com.elnotra.data.Destination;
import com.elnotra.data.DestinationType;
import com.elnotra.data.PasswordQuestion;
import com.elnotra.data.PasswordQuestions;
import com.elnotra.data.User;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.ui.rest.nga.data.Label;
import com.elnotra.ui.rest.nga.data.OperationCaption;
import com.elnotra.ui.rest.nga.data.SecurityQsOperation;
import com.elnotra.ui.rest.nga.data.SmsNumberParam;
import com.elnotra.ui.rest.nga.data.TextInputParams;
import com.elnotra.ui.rest.nga.data.UserChangeDisplayNameCommand;
import com.elnotra.ui.rest.nga.data.UserChangeEmailAddressCommand;
import com.elnotra.ui.rest.nga.data.UserChangeLocaleCommand;
import com.elnotra.ui.rest.nga.data.UserChangePasswordCommand;
import com.elnotra.ui.rest.nga.data.UserChangePasswordParams;
import com.elnotra.ui.rest.nga.data.UserChangeSecurityQsCommand;
import com.elnotra.ui.rest.nga.data.UserChangeTemperatureUnitCommand;
import com.elnotra.ui.rest.nga.data.UserChangeUserNameCommand;
import com.elnotra.ui.rest.nga.data.UserCommandSelectOptions;
import com.elnotra.ui.rest.nga.data.UserCommands;
import com.elnotra.ui.rest.nga.data.UserDisplayNameParams;
import com.elnotra.ui.rest.nga.data.UserLocaleParams;
import com.elnotra.ui.rest.nga.data.UserNameParams;
import com.elnotra.ui.rest.nga.data.UserRemoveSMSNumbersCommand;
import com.elnotra.ui.rest.nga.data.UserSecurityQsOptions;
import com.elnotra.ui.rest.nga.data.UserTemperatureUnitParams;
import com.elnotra.ui.rest.nga.data.v501.TemperatureUnit;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.user.complexity.ComplexityRule;
import com.elnotra.ui.rest.nga.user.complexity.LengthCheckRule;
import com.elnotra.ui.rest.nga.user.complexity.UserNameAllowChangeRule;
import com.elnotra.ui.rest.nga.user.complexity.UserNameChangeDateRule;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserCommandsBuilder {

    /**
     * Passed with each command name to getActionForCommand to form the command's action.
     */
    private static final String COMMAND_OBJECT_NAME = "user";

    private static final String POST_METHOD = "POST";

    private static final String SELECT_PARAM_TYPE = "select";

    private static final String TEXT_INPUT_PARAM_TYPE = "textInput";

    /**
     * UI state supplying the session, the client and site used for the owner check, and the user
     * preferences instance read for available locales.
     */
    private UIResource.UIState cs;

    /**
     * Source of the defaults shown in the forms: display name, login and account email address.
     */
    private User serverRestUser;

    private ICGlobal icg;

    public UserCommandsBuilder(UIResource.UIState cs, User serverRestUser) {
        this.cs = cs;
        this.serverRestUser = serverRestUser;
        // Resolved once from the session locale; every label and rule caption built here goes
        // through this instance.
        this.icg = ICGlobalFactory.getInstanceForSessionLocale(cs.getSession());
    }

    /**
     * One text input prefilled with the current display name and bounded by the display-name
     * length constants.
     */
    private UserChangeDisplayNameCommand buildChangeDisplayNameCommand() {

        UserChangeDisplayNameCommand cmd = new UserChangeDisplayNameCommand();
        UserDisplayNameParams params = new UserDisplayNameParams();

        cmd.setMethod(POST_METHOD);
        cmd.setAction(UIResource.ClientResource.getActionForCommand(cs, COMMAND_OBJECT_NAME, "changeDisplayName"));

        TextInputParams displayNameParam = getTextInputCommonParams();
        displayNameParam.setMinChars(UserPreferenceComplexityRules.USER_DISPLAY_NAME_MIN_LENGTH);
        displayNameParam.setMaxChars(UserPreferenceComplexityRules.USER_DISPLAY_NAME_MAX_LENGTH);
        displayNameParam.setDefaultValue(serverRestUser.getDisplayName());
        displayNameParam.setLabel(icg.string("STR.USER.DISPLAY_NAME"));
        params.setDisplayName(displayNameParam);

        cmd.setParams(params);

        return cmd;
    }

    /**
     * Site owners get emailAddress1 holding the account address with an info caption of id 0, plus
     * numbered backup slots from 2 up to DESTINATION_EMAIL_MAX_NUMBER. Other users get only
     * emailAddress1, with a caption whose label is empty. Both variants end with a currentPassword
     * input. The list passed in is modified, which is why buildCommands hands over a copy.
     */
    private UserChangeEmailAddressCommand buildChangeEmailAddress(List<Destination> destinationList) {

        UserChangeEmailAddressCommand cmd = new UserChangeEmailAddressCommand();
        Map<String, Object> params = new HashMap<String, Object>();
        OperationCaption caption = new OperationCaption();

        cmd.setMethod(POST_METHOD);
        cmd.setAction(UIResource.ClientResource.getActionForCommand(cs, COMMAND_OBJECT_NAME, "changeEmailAddress"));

        // Same owner test as in buildCommands; each link is null-checked before the next call, and
        // a missing client or site counts as not owner.
        if (cs.getClient() != null && cs.getClient().getSite() != null && cs.getClient().getSite().isIsOwner()) {
            caption.setId(0);
            caption.setLabel(icg.string("STR.USER.CHANGE_EMAIL.FIELD_INFO"));

            params.put("emailAddress1", createEmailAddressParams(serverRestUser.getEmailAddress(),
                    icg.string("STR.SEND_EMAIL_ALERTS_TO.LEAD_CAPS"), caption));

            // keep only email destinations other than the user account email address, which has a special position
            for (Iterator<Destination> iter = destinationList.iterator(); iter.hasNext(); ) {
                // After this loop only email destinations remain, and the account address itself
                // is dropped under a case-insensitive comparison, so it appears only in slot 1.
                Destination destination = iter.next();
                if (!DestinationType.EMAIL.equals(destination.getType()) ||
                        serverRestUser.getEmailAddress().equalsIgnoreCase(destination.getAddress())) {
                    iter.remove();
                }
            }

            // Slot 1 is already taken by the account address, so backup slots start at 2. If the
            // maximum were 4 and two backup addresses remained, slots 2 and 3 would hold them in
            // list order and slot 4 would be blank. Addresses beyond the last slot are not
            // emitted.
            int emailCount = 2;
            Iterator<Destination> emailListIter = destinationList.iterator();
            while (emailCount <= UserPreferenceComplexityRules.DESTINATION_EMAIL_MAX_NUMBER) {
                String emailN = "emailAddress".concat(String.valueOf(emailCount++));

                TextInputParams email1Param;
                if (emailListIter.hasNext()) {
                    Destination destination = emailListIter.next();
                    email1Param = createEmailAddressParams(destination.getAddress(), null, null);
                } else {
                    // generate param holding another un-configured backup email destination
                    email1Param = createEmailAddressParams(null, null, null);
                }
                params.put(emailN, email1Param);
            }
        } else {
            caption.setId(0);
            caption.setLabel("");

            TextInputParams email1Param =  createEmailAddressParams(
                    serverRestUser.getEmailAddress(), icg.string("STR.USER.EMAIL_ADDRESS"), caption);
            params.put("emailAddress1", email1Param);
        }

        TextInputParams currentPasswordParam = getTextInputCommonParams();
        currentPasswordParam.setMinChars(UserPreferenceComplexityRules.CURRENT_PASSWORD_PARAM_MIN_LENGTH);
        currentPasswordParam.setMaxChars(UserPreferenceComplexityRules.CURRENT_PASSWORD_PARAM_MAX_LENGTH);

        params.put("currentPassword", currentPasswordParam);

        cmd.setParams(params);

        return cmd;
    }

    /**
     * Builds a select whose options come from the comma-separated localization/locale/available
     * preference. Tokens are used as is, without trimming. Each option's value is the token, and
     * its label is the localized "STR.LOCALE." plus the upper-cased token.
     */
    private UserChangeLocaleCommand buildChangeLocaleCommand() {

        UserChangeLocaleCommand cmd = new UserChangeLocaleCommand();
        UserLocaleParams params = new UserLocaleParams();
        UserCommandSelectOptions selectOptions = new UserCommandSelectOptions();

        cmd.setMethod(POST_METHOD);
        cmd.setAction(UIResource.ClientResource.getActionForCommand(cs, COMMAND_OBJECT_NAME, "changeLocale"));

        selectOptions.setType(SELECT_PARAM_TYPE);
        selectOptions.setLabel(icg.string("STR.LOCALE"));

        String availableLocales = cs.getUserPreferencesInstance().getPreference("localization/locale/available");

        for(String locale : availableLocales.split(",")) {
            Label label = new Label();
            label.setValue(locale);

            String localeString = "STR.LOCALE." + locale.toUpperCase();
            String localeLabel = icg.string(localeString);
            // The string source returns the key itself when no translation exists. For "en_us"
            // with no entry the label would be "STR.LOCALE.EN_US", so the raw token "en_us" is
            // shown instead.
            if (localeLabel.equals(localeString) /*missing*/) {
                localeLabel = locale;
            }

            label.setLabel(localeLabel);

            selectOptions.getOptions().add(label);
        }

        params.setLocale(selectOptions);

        cmd.setParams(params);

        return cmd;

    }

    /**
     * Every active password rule becomes one caption on the new-password input, with the caption
     * id taken from the rule's map key. A LengthCheckRule also sets the input's min and max
     * characters; if the map holds more than one, the last one visited wins, and with none the
     * bounds stay unset.
     */
    private UserChangePasswordCommand buildChangePasswordCommand(Map<Integer, ComplexityRule> complexityRuleMap) {

        UserChangePasswordCommand cmd = new UserChangePasswordCommand();
        UserChangePasswordParams params = new UserChangePasswordParams();

        TextInputParams newPasswordParam = getTextInputCommonParams();
        TextInputParams currentPasswordParam = getTextInputCommonParams();

        cmd.setMethod(POST_METHOD);
        cmd.setAction(UIResource.ClientResource.getActionForCommand(cs, COMMAND_OBJECT_NAME, "changePassword"));

        // Iterate the complexityRuleMap and fill newPassword param with captions
        for (Map.Entry<Integer, ComplexityRule> ruleEnt : complexityRuleMap.entrySet()) {
            OperationCaption caption = new OperationCaption();
            caption.setId(ruleEnt.getKey());
            caption.setLabel(ruleEnt.getValue().getRuleMessage());
            newPasswordParam.getCaption().add(caption);
            // set param min & max
            if (ruleEnt.getValue() instanceof LengthCheckRule) {
                newPasswordParam.setMinChars(((LengthCheckRule) ruleEnt.getValue()).getMinLength());
                newPasswordParam.setMaxChars(((LengthCheckRule) ruleEnt.getValue()).getMaxLength());
            }
        }

        params.setNewPassword(newPasswordParam);

        currentPasswordParam.setMinChars(UserPreferenceComplexityRules.CURRENT_PASSWORD_PARAM_MIN_LENGTH);
        currentPasswordParam.setMaxChars(UserPreferenceComplexityRules.CURRENT_PASSWORD_PARAM_MAX_LENGTH);

        params.setCurrentPassword(currentPasswordParam);

        cmd.setParams(params);

        return cmd;
    }

    /**
     * The required count decides how many question/answer pairs are emitted. For a count of 2, the
     * params are securityQ1, securityA1, securityQ2, securityA2 and currentPassword, and the
     * action's command name becomes "changeSecurityQs&numQs=2".
     */
    private UserChangeSecurityQsCommand buildChangeSecurityQs(PasswordQuestions passwordQuestions) {

        UserChangeSecurityQsCommand cmd = new UserChangeSecurityQsCommand();
        // first, get number of required questions
        Integer numberAvailableQs = passwordQuestions.getRequiredCount();
        TextInputParams answerParam = getTextInputCommonParams();
        answerParam.setMinChars(UserPreferenceComplexityRules.USER_SECURITY_ANSWER_MIN_LENGTH);
        answerParam.setMaxChars(UserPreferenceComplexityRules.USER_SECURITY_ANSWER_MAX_LENGTH);
        answerParam.setLabel(icg.string("STR.USER.ANSWER"));

        UserSecurityQsOptions userSecurityQs = new UserSecurityQsOptions();
        userSecurityQs.setLabel(icg.string("STR.USER.QUESTION"));
        userSecurityQs.setType(SELECT_PARAM_TYPE);
        // set security question type select options
        List<PasswordQuestion> availableQuestions = passwordQuestions.getPasswordQuestion();

        for (int i = 0; i < availableQuestions.size(); i++) {
            SecurityQsOperation sqo = new SecurityQsOperation();
            // An option's value is its zero-based position in the server's question list, so a
            // submitted answer refers back to the question by index. The label is localized from
            // "STR.SERVER." plus the question text in upper case.
            sqo.setValue(i);
            sqo.setLabel(icg.string("STR.SERVER." + (availableQuestions.get(i).getQuestion().toUpperCase())));
            userSecurityQs.getOptions().add(sqo);
        }
        // now from 1 to How many questions are required, set params
        Map<String, Object> params = new HashMap<String, Object>();
        // Every securityQ slot shares the same options object, and every securityA slot shares the
        // same answer input, so changing one changes them all.
        for (int i = 1; i <= numberAvailableQs; i++) {
            params.put("securityQ".concat(String.valueOf(i)), userSecurityQs);
            params.put("securityA".concat(String.valueOf(i)), answerParam);
        }
        TextInputParams currentPasswordParam = getTextInputCommonParams();
        currentPasswordParam.setMinChars(UserPreferenceComplexityRules.CURRENT_PASSWORD_PARAM_MIN_LENGTH);
        currentPasswordParam.setMaxChars(UserPreferenceComplexityRules.CURRENT_PASSWORD_PARAM_MAX_LENGTH);
        params.put("currentPassword", currentPasswordParam);
        cmd.setParams(params);
        cmd.setNumberQsRequired(numberAvailableQs);
        cmd.setMethod(POST_METHOD);
        cmd.setAction(UIResource.ClientResource.getActionForCommand(cs, COMMAND_OBJECT_NAME, "changeSecurityQs&numQs=" +
                String.valueOf(numberAvailableQs)));

        return cmd;
    }

    /**
     * One select option per TemperatureUnit constant, in enum declaration order. The value is the
     * unit's value string and the label is its long localized name.
     */
    private UserChangeTemperatureUnitCommand buildChangeTemperatureUnitCommand() {

        UserChangeTemperatureUnitCommand cmd = new UserChangeTemperatureUnitCommand();
        UserTemperatureUnitParams params = new UserTemperatureUnitParams();
        UserCommandSelectOptions selectOptions = new UserCommandSelectOptions();

        cmd.setMethod(POST_METHOD);
        cmd.setAction(UIResource.ClientResource.getActionForCommand(cs, COMMAND_OBJECT_NAME, "changeTemperatureUnit"));

        selectOptions.setType(SELECT_PARAM_TYPE);
        selectOptions.setLabel(icg.string("STR.TEMPERATURE_UNITS"));

        for(TemperatureUnit value : TemperatureUnit.values()) {
            Label label = new Label();
            label.setValue(value.value());
            label.setLabel(Utilities.getLongUnitForTemperature(value.value(), icg));
            selectOptions.getOptions().add(label);
        }

        params.setTemperatureUnit(selectOptions);

        cmd.setParams(params);

        return cmd;

    }

    /**
     * Has three outcomes. If the allow-change rule is active, only its message is set as the
     * caption and the params stay empty. Otherwise, if the date rule's check passes, its message
     * becomes the caption and the action is cleared. In every other case the form gets a
     * new-username input prefilled with the login, with a caption per active username rule and
     * LengthCheckRule bounds handled as for passwords, plus a currentPassword input.
     */
    private UserChangeUserNameCommand buildChangeUserNameCommand(UserPreferenceComplexityRules rules) {

        Map<Integer, ComplexityRule> complexityRuleMap = rules.getActiveUserNameRules();
        UserChangeUserNameCommand cmd = new UserChangeUserNameCommand();
        UserNameParams params = new UserNameParams();

        cmd.setMethod(POST_METHOD);
        cmd.setAction(UIResource.ClientResource.getActionForCommand(cs, COMMAND_OBJECT_NAME, "changeUsername"));

        UserNameAllowChangeRule allowChangeRule = rules.getUserNameAllowChangeRule();
        UserNameChangeDateRule dateRule = rules.getUserNameChangeDateRule();

        if (allowChangeRule.isActive()) {
            cmd.setCaption(allowChangeRule.getRuleMessage());
        } else if (dateRule.check(null)) {
            cmd.setCaption(dateRule.getRuleMessage());
            // An empty action leaves the command without a target while only the date rule's
            // message is shown.
            cmd.setAction("");
        } else {
            TextInputParams newUsernameParam = getTextInputCommonParams();

            newUsernameParam.setDefaultValue(serverRestUser.getLogin());
            newUsernameParam.setLabel(icg.string("STR.NEW_USERNAME"));

            // Iterate the complexityRuleMap and fill newUsername param with captions
            for (Map.Entry<Integer, ComplexityRule> ruleEnt : complexityRuleMap.entrySet()) {
                OperationCaption caption = new OperationCaption();
                caption.setId(ruleEnt.getKey());
                caption.setLabel(ruleEnt.getValue().getRuleMessage());
                newUsernameParam.getCaption().add(caption);
                // set param min & max
                if (ruleEnt.getValue() instanceof LengthCheckRule) {
                    newUsernameParam.setMinChars(((LengthCheckRule) ruleEnt.getValue()).getMinLength());
                    newUsernameParam.setMaxChars(((LengthCheckRule) ruleEnt.getValue()).getMaxLength());
                }
            }

            params.setNewUsername(newUsernameParam);
            TextInputParams currentPasswordParam = getTextInputCommonParams();
            currentPasswordParam.setMinChars(UserPreferenceComplexityRules.CURRENT_PASSWORD_PARAM_MIN_LENGTH);
            currentPasswordParam.setMaxChars(UserPreferenceComplexityRules.CURRENT_PASSWORD_PARAM_MAX_LENGTH);
            params.setCurrentPassword(currentPasswordParam);
        }

        cmd.setParams(params);

        return cmd;
    }

    /**
     * Always emits exactly three boolean slots, smsNumber1 to smsNumber3, kept in that order by
     * the LinkedHashMap. Slot i defaults to true and shows the i-th SMS address when at least i
     * SMS destinations exist, otherwise it is false with a blank label. With two SMS destinations,
     * slots 1 and 2 show the addresses and slot 3 is blank; a fourth or later number is not
     * listed.
     */
    private UserRemoveSMSNumbersCommand buildRemoveSMSNumbersCommand(List<Destination> destinations) {

        UserRemoveSMSNumbersCommand cmd = new UserRemoveSMSNumbersCommand();

        cmd.setMethod(POST_METHOD);
        cmd.setAction(UIResource.ClientResource.getActionForCommand(cs, COMMAND_OBJECT_NAME, "removeSmsNumbers"));

        List<Destination> smsDestinationsList = Utilities.getDestinationsByType(destinations, DestinationType.SMS);

        // up to three SMS numbers
        LinkedHashMap<String, SmsNumberParam> params = new LinkedHashMap<String, SmsNumberParam>();
        for (int i = 1; i <= 3; i++) {
            SmsNumberParam smsNumber = new SmsNumberParam();
            smsNumber.setType("boolean");
            boolean isConfigured = smsDestinationsList.size() >= i;
            smsNumber.setDefaultValue(isConfigured);
            smsNumber.setLabel(isConfigured ? smsDestinationsList.get(i - 1).getAddress() : "");
            params.put("smsNumber".concat(String.valueOf(i)), smsNumber);
        }
        // set params
        cmd.setParams(params);

        return cmd;
    }

    /**
     * A null address or label becomes an empty string, the regExp is set to empty, and the length
     * bounds come from the email constants. The caption is added only when one is given.
     */
    private TextInputParams createEmailAddressParams(String emailAddress, String label, OperationCaption operationCaption) {

        TextInputParams textInputParams = new TextInputParams();

        textInputParams.setType(TEXT_INPUT_PARAM_TYPE);
        textInputParams.setRegExp("");
        textInputParams.setMinChars(UserPreferenceComplexityRules.USER_EMAIL_MIN_LENGTH);
        textInputParams.setMaxChars(UserPreferenceComplexityRules.USER_EMAIL_MAX_LENGTH);
        textInputParams.setDefaultValue((emailAddress == null) ? "" : emailAddress);
        textInputParams.setLabel((label == null) ? "" : label);

        if (operationCaption != null) {
            textInputParams.getCaption().add(operationCaption);
        }

        return textInputParams;
    }

    /**
     * Returns a new object on every call, so inputs built from it can be configured independently.
     */
    private TextInputParams getTextInputCommonParams() {

        TextInputParams textInputParams = new TextInputParams();

        textInputParams.setType(TEXT_INPUT_PARAM_TYPE);

        return textInputParams;
    }

    //===============================================================================================================
    // Main facade UserCommands builder method ======================================================================
    //===============================================================================================================

    public UserCommands buildCommands(UserPreferenceComplexityRules rules, PasswordQuestions passwordQuestions,
                                      List<Destination> destinations) {

        // Builds the commands in a fixed order: the username builder receives the whole rule set,
        // and the password builder gets only the active password rules.
        UserCommands cmds = new UserCommands();

        cmds.setChangeUsername(buildChangeUserNameCommand(rules));
        cmds.setChangeDisplayName(buildChangeDisplayNameCommand());
        cmds.setChangeLocale(buildChangeLocaleCommand());
        cmds.setChangeTemperatureUnit(buildChangeTemperatureUnitCommand());
        cmds.setChangePassword(buildChangePasswordCommand(rules.getActiveUserPasswordRules()));

        // Security questions are offered only when the server supplied a question set; otherwise
        // that command is left unset.
        if(passwordQuestions != null) {
            cmds.setChangeSecurityQs(buildChangeSecurityQs(passwordQuestions));
        }

        // pass a copy, since the email address builder removes entries from the list
        cmds.setChangeEmailAddress(buildChangeEmailAddress(new ArrayList<Destination>(destinations)));

        // SMS removal is offered only to the site owner. It receives the original destinations
        // list, which the email builder left intact because that builder got a copy.
        if (cs.getClient() != null && cs.getClient().getSite() != null && cs.getClient().getSite().isIsOwner()) {
            cmds.setRemoveSmsNumbers(buildRemoveSMSNumbersCommand(destinations));
        }

        return cmds;

    }

}
