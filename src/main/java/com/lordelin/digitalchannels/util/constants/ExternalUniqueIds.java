/*
 * Holds fixed string ids as public static final constants: screen names, two theme names, ids for
 * labels, buttons, inputs, links and table rows, and lowercase message keys. There are no methods
 * and no state, so callers read the fields directly and there is no call order to keep. Each field
 * is a compile-time constant, so javac copies its value into every class that reads it, and a
 * changed value reaches those classes only after they are recompiled. Several fields share one
 * value, so they compare equal even with ==, and two of them cannot both be case labels in one
 * switch.
 */
package com.lordelin.digitalchannels.util.constants;

/**
 * Contains screen names and elements' external ids
 */
public class ExternalUniqueIds {
    /**
     * Screen ids are Screen_ followed by a screen name, and String.equals is case-sensitive, so
     * Screen_Login and screen_login are different keys.
     */
    public static final String SCREEN_LOGIN                         = "Screen_Login";
    public static final String SCREEN_REGISTER                      = "Screen_Register";
    public static final String SCREEN_FORGOT_PASSWORD               = "Screen_Forgot_Password";
    public static final String SCREEN_HOME                          = "Screen_Home";
    public static final String SCREEN_MENU_PREPAID                  = "Screen_Menu_Prepaid";
    public static final String SCREEN_MENU_POSTPAID                 = "Screen_Menu_Postpaid";
    public static final String SCREEN_MY_ACCOUNT                    = "Screen_My_Account";
    public static final String SCREEN_OFFERS                        = "Screen_Offers";
    public static final String SCREEN_USAGE                         = "Screen_Usage";
    public static final String SCREEN_REFILL                        = "Screen_Refill";
    public static final String SCREEN_PIKA                          = "Screen_Pika";
    /**
     * Holds the same literal as SCREEN_CIRCLE below, so both names give one screen id, and
     * changing only one of them would split that id in two.
     */
    public static final String SCREEN_FAMILY_FRIENDS                = "Screen_Circle";
    public static final String SCREEN_FAMILY_FRIENDS_ADD            = "Screen_CircleAdd";
    public static final String SCREEN_SETTINGS                      = "Screen_Settings";
    public static final String SCREEN_LOGOUT                        = "Screen_Logout";
    /**
     * Equal to SCREEN_FAMILY_FRIENDS, so SCREEN_CIRCLE == SCREEN_FAMILY_FRIENDS is true, and a
     * switch listing both as case labels would not compile.
     */
    public static final String SCREEN_CIRCLE                        = "Screen_Circle";
    public static final String SCREEN_OFFER_DETAILS                 = "Screen_Offer_Details";
    public static final String SCREEN_INVOICES                      = "Screen_Invoices";
    public static final String SCREEN_INVOICES_CONFIG               = "Screen_Invoices_Config";
    /**
     * The value is plural, Screen_Store_Locations, while the field name is singular; only the
     * string takes part in a comparison.
     */
    public static final String SCREEN_STORE_LOCATION                = "Screen_Store_Locations";
    public static final String SCREEN_PAYMENT_COMPLETED             = "Screen_Payment_Completed";
    public static final String SCREEN_PAYMENT_FAILED                = "Screen_Payment_Failed";
    public static final String SCREEN_GIFT                          = "Screen_Gift";

    /**
     * The bare lowercase word has no Screen_ prefix, so startsWith("Screen_") returns false for
     * it, unlike every other screen id above.
     */
    public static final String SCREEN_WEBVIEW                       = "webview";

    /**
     * The two theme values differ only in their Pre and Post parts, so a check must compare the
     * whole string to tell them apart.
     */
    public static final String THEME_IPKO_PRE_PAID                  = "IpkoPrePaidUser";
    public static final String THEME_IPKO_POST_PAID                 = "IpkoPostPaidUser";

    /**
     * The first login value starts with Link_ and the others with Button_ and Input_, so the
     * value's prefix gives the element kind, not the LABEL_ or _BTN in the field name.
     */
    public static final String LABEL_LOGIN_FORGOT_BTN               = "Link_Login_Forgotten";
    public static final String LABEL_LOGIN_LOGIN_BTN                = "Button_Login_Login";
    public static final String LABEL_LOGIN_REGISTER_BTN             = "Button_Login_Register";
    public static final String LABEL_LOGIN_MSISDN_ET                = "Input_Login_MSISDN";
    public static final String LABEL_LOGIN_PASSWORD_ET              = "Input_Login_Password";

    /**
     * CODE is upper case in this value, and String.equals is case-sensitive, so
     * Input_Register_Code would not match it.
     */
    public static final String LABEL_REGISTER_CODE_ET               = "Input_Register_CODE";
    public static final String LABEL_REGISTER_REGISTER_BTN          = "Button_Register_Register";
    public static final String LABEL_REGISTER_CONFIRM_BTN           = "Button_Register_Confirm";
    public static final String LABEL_REGISTER_VALIDATE_BTN          = "Button_Register_Validate";
    public static final String LABEL_REGISTER_CONFIRM_PASSWORD_ET   = "Input_Register_ConfirmPassword";
    public static final String LABEL_REGISTER_MSISDN_ET             = "Input_Register_MSISDN";
    public static final String LABEL_REGISTER_NAME_ET               = "Input_Register_Name";
    public static final String LABEL_REGISTER_PASSWORD_ET           = "Input_Register_Password";

    /**
     * These inputs use Forgotten as the screen segment, not the FORGOT_PASSWORD of the field
     * names; the MSISDN input is Input_Forgotten_EnterMsisdn, in mixed case, unlike
     * Input_Login_MSISDN.
     */
    public static final String LABEL_FORGOT_PASSWORD_CODE_ET               = "Input_Forgotten_Code";
    public static final String LABEL_FORGOT_PASSWORD_CONFIRM_PASSWORD_ET   = "Input_Forgotten_ConfirmPassword";
    public static final String LABEL_FORGOT_PASSWORD_MSISDN_ET             = "Input_Forgotten_EnterMsisdn";
    public static final String LABEL_FORGOT_PASSWORD_PASSWORD_ET           = "Input_Forgotten_NewPassword";

    /**
     * LABEL_FORGOT_PASSWORD_VALIDATE_BTN maps to a VerifyCode segment, so a search of values for
     * Validate finds only the register and settings ids.
     */
    public static final String LABEL_FORGOT_PASSWORD_PROCEED_BTN    = "Button_Forgotten_Proceed";
    public static final String LABEL_FORGOT_PASSWORD_SAVE_BTN       = "Button_Forgotten_Save";
    public static final String LABEL_FORGOT_PASSWORD_VALIDATE_BTN   = "Button_Forgotten_VerifyCode";

    /**
     * Label_OfferDetails_PackageActive is also the value of BUTTON_PRODUCT_ACTIVATED further down,
     * so both fields name one id.
     */
    public static final String LABEL_OFFERDETAILS_PACKAGEACTIVATE   = "Label_OfferDetails_PackageActive";
    public static final String LABEL_OFFERDETAILS_TITLE             = "Label_OfferDetails_Title";
    public static final String LABEL_OFFERDETAILS_SUBTITLE          = "Label_OfferDetails_SubTitle";
    public static final String LABEL_OFFERDETAILS_DESCRIPTION       = "Label_OfferDetails_Description";
  
    /**
     * This group mixes Button_, Input_ and Label_ values; the CHANGE_PASS, CURRENT_PASS and
     * VALIDATE_PASS fields hold Input_ values despite their LABEL_ prefix.
     */
    public static final String LABEL_SETTINGS_CHECK                 = "Button_Settings_Check";
    public static final String LABEL_SETTINGS_PENCIL                = "Button_Settings_Pencil";
    public static final String LABEL_SETTINGS_CHANGE_PASS           = "Input_Settings_ChangePass";
    public static final String LABEL_SETTINGS_NAME_INPUT            = "Input_Settings_Name";
    /**
     * The field name reads LOCATON, and callers must write it that way to compile, while the value
     * itself reads EnableLocation.
     */
    public static final String LABEL_SETTINGS_ENABLE_LOCATON        = "Label_Settings_EnableLocation";
    public static final String LABEL_SETTINGS_CURRENT_PASS          = "Input_Settings_CurrentPass";
    public static final String LABEL_SETTINGS_VALIDATE_PASS         = "Input_Settings_ValidatePass";
    public static final String LABEL_SETTINGS_NAME                  = "Label_Settings_Name";
    public static final String LABEL_SETTINGS_SELECT_LANGUAGE       = "Label_Settings_SelectLanguage";
    public static final String LABEL_SETTINGS_SELECTED_LANGUAGE     = "Label_Settings_SelectedLanguage";
    public static final String LABEL_SETTINGS_LANGUAGE_NAME         = "Label_Settings_LanguageName";
    public static final String LABEL_SETTINGS_TAP_ON_PENCIL         = "Label_Settings_TapOnPencil";
    public static final String LABEL_SETTINGS_TERMS                 = "Label_Settings_Terms";
    public static final String LABEL_SETTINGS_CURRENT_LOCATION      = "Label_Settings_CurrentLocation";
    public static final String LABEL_SETTINGS_LOCATION_ENABLED      = "Label_Settings_LocationEnabled";
    public static final String LABEL_SETTINGS_LOCATION_DISABLED     = "Label_Settings_LocationDisabled";

    /**
     * Each home unit (Units, SMS, Credit, Min, MB) has its own key; SMS and MB are upper case
     * inside the value.
     */
    public static final String LABEL_HOME_PULLTOREFRESH             = "Label_Home_PullToRefresh";
    public static final String LABEL_HOME_LASTREFRESHED             = "Label_Home_LastRefreshed";
    public static final String LABEL_HOME_UNITS                     = "Label_Home_Units";
    public static final String LABEL_HOME_SMS                       = "Label_Home_SMS";
    public static final String LABEL_HOME_CREDIT                    = "Label_Home_Credit";
    public static final String LABEL_HOME_MIN                       = "Label_Home_Min";
    public static final String LABEL_HOME_MB                        = "Label_Home_MB";
    public static final String LABEL_HOME_WELCOME                   = "Label_Home_Welcome";
    public static final String LABEL_HOME_YOURNUMBER                = "Label_Home_YourNumber";

    /**
     * Each payment outcome has a Title key and a Text key, and the Completed and Failed parts
     * match those of the two payment screen ids.
     */
    public static final String LABEL_PAYMENT_COMPLETED_TITLE        = "Label_Payment_Completed_Title";
    public static final String LABEL_PAYMENT_COMPLETED_TEXT         = "Label_Payment_Completed_Text";
    public static final String LABEL_PAYMENT_FAILED_TITLE           = "Label_Payment_Failed_Title";
    public static final String LABEL_PAYMENT_FAILED_TEXT            = "Label_Payment_Failed_Text";

    /**
     * In this block BUTTON_ fields hold Button_ values and LABEL_ fields hold Label_ values,
     * except the confirm checkbox below.
     */
    public static final String BUTTON_CIRCLE_MANAGE                 = "Button_Circle_Manage";
    public static final String LABEL_CIRCLE_NUMBERS                 = "Label_Circle_Numbers";
    public static final String LABEL_CIRCLE_SUPERCIRCLE             = "Label_Circle_SuperCircle";
    public static final String LABEL_CIRCLE_EXPIRY                  = "Label_Circle_Expiry";
    public static final String BUTTON_CIRCLE_WEEKLY                 = "Button_Circle_Weekly";
    public static final String BUTTON_CIRCLE_MONTHLY                = "Button_Circle_Monthly";
    public static final String LABEL_CIRCLE_DIALOG_TITLE             = "Label_Circle_Dialog_Title";
    /**
     * Named LABEL_ and CHECKBOX, but the value starts with Input_ and ends in Confirm; every other
     * checkbox field holds a Label_ value ending in Checkbox.
     */
    public static final String LABEL_CIRCLE_DIALOG_CONFIRM_CHECKBOX = "Input_Circle_Dialog_Confirm";
    public static final String BUTTON_CIRCLE_DIALOG_CANCEL          = "Button_Circle_Dialog_Cancel";
    public static final String BUTTON_CIRCLE_DIALOG_CONFIRM         = "Button_Circle_Dialog_Confirm";
    /**
     * The same string as BUTTON_PRODUCT_ACTIVATE near the end, so either field works, but a switch
     * can list only one of them.
     */
    public static final String BUTTON_OFFERDETAILS_ACTIVATE         = "Button_OfferDetails_Activate";
    /**
     * Despite the BUTTON_ name, this holds a Label_ value equal to
     * LABEL_OFFERDETAILS_PACKAGEACTIVATE.
     */
    public static final String BUTTON_PRODUCT_ACTIVATED             = "Label_OfferDetails_PackageActive";
    /**
     * The product dialog ids use the Offers screen segment, not OfferDetails, and the confirm
     * field maps to Ok rather than Confirm.
     */
    public static final String BUTTON_PRODUCT_DIALOG_CONFIRM        = "Button_Offers_Dialog_Ok";
    public static final String BUTTON_PRODUCT_DIALOG_CANCEL         = "Button_Offers_Dialog_Cancel";
    public static final String LABEL_PRODUCT_DIALOG_TITLE           = "Label_Offers_Dialog_Title";
    public static final String LABEL_PRODUCT_DIALOG_CHECKBOX        = "Label_Offers_Dialog_Checkbox";
    /**
     * Offer and gift product labels follow the same Label_<Screen>_Product_Title and _SubTitle
     * form, with a capital T in SubTitle.
     */
    public static final String LABEL_PRODUCT_TITLE                  = "Label_Offers_Product_Title";
    public static final String LABEL_PRODUCT_SUBTITLE               = "Label_Offers_Product_SubTitle";
    public static final String LABEL_GIFT_TITLE                     = "Label_Gift_Product_Title";
    public static final String LABEL_GIFT_SUBTITLE                  = "Label_Gift_Product_SubTitle";
    /**
     * Values spell MyAccount as one word, while the field names shorten it to ACCOUNT.
     */
    public static final String BUTTON_ACCOUNT_REFILL                = "Button_MyAccount_Refill";
    public static final String BUTTON_ACCOUNT_PACKAGE_ACTIVATION    = "Button_MyAccount_PackageActivation";
    public static final String BUTTON_ACCOUNT_INVOICES              = "Button_MyAccount_Invoices";
    public static final String LABEL_ACCOUNT_TARIFFPLAN             = "Label_MyAccount_TariffPlan";
    public static final String LABEL_ACCOUNT_ACTIVEPACKAGES         = "Label_MyAccount_ActivePackages";
    public static final String LABEL_ACCOUNT_EXPIRATIONDATE         = "Label_MyAccount_ExpirationDate";
    public static final String LABEL_ACCOUNT_CURRENTBALANCE         = "Label_MyAccount_CurrentBalance";
    public static final String LABEL_ACCOUNT_YOURMSISDN             = "Label_MyAccount_YourMsisdn";

    /**
     * Each _VALUE key is its caption key from the block above plus _Value, so
     * Label_MyAccount_TariffPlan becomes Label_MyAccount_TariffPlan_Value; renaming one key of a
     * pair means renaming the other too.
     */
    public static final String LABEL_ACCOUNT_TARIFFPLAN_VALUE       = "Label_MyAccount_TariffPlan_Value";
    public static final String LABEL_ACCOUNT_ACTIVEPACKAGES_VALUE   = "Label_MyAccount_ActivePackages_Value";
    public static final String LABEL_ACCOUNT_EXPIRATIONDATE_VALUE   = "Label_MyAccount_ExpirationDate_Value";
    public static final String LABEL_ACCOUNT_CURRENTBALANCE_VALUE   = "Label_MyAccount_CurrentBalance_Value";
    public static final String LABEL_ACCOUNT_YOURMSISDN_VALUE       = "Label_MyAccount_YourMsisdn_Value";

    /**
     * Named for the username, but it holds Label_Logout_Title, so the logout title id and the
     * username id are one string.
     */
    public static final String LABEL_LOGOUT_USERNAME                = "Label_Logout_Title";
    public static final String BUTTON_LOGOUT_LOGOUT                 = "Button_Logout_Logout";
    public static final String BUTTON_LOGOUT_DEACTIVATE             = "Button_Logout_Deactivate";
    public static final String LABEL_LOGOUT_POPUP_TITLE             = "Label_Logout_Dialog_Title";
    /**
     * A BUTTON_ field whose value is Label_Logout_Dialog_Checkbox; the Label_ prefix is what the
     * string carries.
     */
    public static final String BUTTON_LOGOUT_POPUP_CHECKBOX         = "Label_Logout_Dialog_Checkbox";
    public static final String BUTTON_LOGOUT_POPUP_CANCEL           = "Button_Logout_Dialog_Cancel";
    public static final String BUTTON_LOGOUT_POPUP_CONFIRM          = "Button_Logout_Dialog_Confirm";

    /**
     * These follow the PullToRefresh and LastRefreshed pattern of Home and Pika with only the
     * screen segment changed, as in Label_Home_PullToRefresh and Label_Usage_PullToRefresh.
     */
    public static final String LABEL_USAGE_TITLE                    = "Label_Usage_Title";
    public static final String LABEL_USAGE_PULLTOREFRESH            = "Label_Usage_PullToRefresh";
    public static final String LABEL_USAGE_LASTREFRESHED            = "Label_Usage_LastRefreshed";
    /**
     * "Label_Usage_ExpirationDate".startsWith("Label_Usage_Expiration") is true, so a prefix match
     * on this key would also accept the date key below.
     */
    public static final String LABEL_USAGE_EXPIRATION               = "Label_Usage_Expiration";
    public static final String LABEL_USAGE_DESC                     = "Label_Usage_Description";
    public static final String BUTTON_USAGE_PACKAGE_ACTIVATION      = "Button_Usage_PackageActivation";
    public static final String LABEL_USAGE_EXPIRATION_DATE          = "Label_Usage_ExpirationDate";

    /**
     * The category ids use the OfferCategories segment, and LABEL_PRODUCT_CATEGORY holds a Button_
     * value ending in _Style.
     */
    public static final String LABEL_PRODUCT_CATEGORY               = "Button_OfferCategories_Style";
    public static final String LABEL_PRODUCT_TAB_ALL                = "Label_OfferCategories_AllOffers";
    public static final String LABEL_PRODUCT_TAB_RECENT             = "Label_OfferCategories_Recent";
    public static final String LABEL_PRODUCT_TAB_DATA               = "Label_OfferCategories_DataPackages";

    public static final String LABEL_INVOICES_FILTER                = "Label_Invoices_Filter";
    public static final String BUTTON_INVOICES_PROCEED              = "Button_Invoices_Proceed";
    /**
     * The two hint values, Input_Invoice_Number and Input_Account_Code, have no Invoices screen
     * segment, and the first uses singular Invoice.
     */
    public static final String HINT_INVOICE_NUMBER                  = "Input_Invoice_Number";
    public static final String HINT_ACCOUNT_CODE                    = "Input_Account_Code";
    public static final String LABEL_INVOICES_INVOICENO             = "Label_Invoices_InvoiceNo";
    public static final String LABEL_INVOICES_DUEDATE               = "Label_Invoices_DueDate";
    public static final String LABEL_INVOICES_NAME                  = "Label_Invoices_Name";
    public static final String LABEL_INVOICES_AMOUNT                = "Label_Invoices_Amount";
    public static final String LABEL_INVOICES_DATE                  = "Label_Invoices_Date";
    public static final String LABEL_INVOICES_UNPAID                = "Label_Invoices_Unpaid";
    public static final String LABEL_INVOICES_PAID                  = "Label_Invoices_Paid";
    /**
     * TableRow_ appears as a prefix only in these two values, which give a Regular and an Active
     * form of one row.
     */
    public static final String LABEL_INVOICES_ROW_REGULAR           = "TableRow_Invoices_Regular";
    public static final String LABEL_INVOICES_ROW_ACTIVE            = "TableRow_Invoices_Active";
    /**
     * The open buttons are Button_Open_ plus a target name, with no screen segment.
     */
    public static final String BUTTON_OPEN_INVOICE                  = "Button_Open_Invoice";
    public static final String BUTTON_OPEN_MANUAL_INVOICE           = "Button_Open_Manual_Invoice";

    /**
     * Every prepaid value is Link_Menu_Prepaid_ plus a destination; the postpaid block has the
     * same thirteen destinations under Postpaid, plus a business refill link.
     */
    public static final String LABEL_MENU_PREPAID_HOME              = "Link_Menu_Prepaid_Home";
    public static final String LABEL_MENU_PREPAID_ACCOUNT           = "Link_Menu_Prepaid_MyAccount";
    public static final String LABEL_MENU_PREPAID_OFFERS            = "Link_Menu_Prepaid_Offers";
    public static final String LABEL_MENU_PREPAID_USAGE             = "Link_Menu_Prepaid_Usage";
    public static final String LABEL_MENU_PREPAID_REFILL            = "Link_Menu_Prepaid_Refill";
    public static final String LABEL_MENU_PREPAID_PIKA              = "Link_Menu_Prepaid_Pika";
    public static final String LABEL_MENU_PREPAID_FAMILYFRIENDS     = "Link_Menu_Prepaid_FamilyFriends";
    public static final String LABEL_MENU_PREPAID_GIFT              = "Link_Menu_Prepaid_Gift";
    public static final String LABEL_MENU_PREPAID_SETTINGS          = "Link_Menu_Prepaid_Settings";
    public static final String LABEL_MENU_PREPAID_ABOUT             = "Link_Menu_Prepaid_About";
    public static final String LABEL_MENU_PREPAID_LOGOUT            = "Link_Menu_Prepaid_Logout";
    public static final String LABEL_MENU_PREPAID_STORES            = "Link_Menu_Prepaid_StoreLocations";
    public static final String LABEL_MENU_PREPAID_TERMS             = "Link_Menu_Prepaid_Terms";

    /**
     * Usage comes before Offers here, unlike the prepaid block; the order of declarations does not
     * change any field's value.
     */
    public static final String LABEL_MENU_POSTPAID_HOME             = "Link_Menu_Postpaid_Home";
    public static final String LABEL_MENU_POSTPAID_ACCOUNT          = "Link_Menu_Postpaid_MyAccount";
    public static final String LABEL_MENU_POSTPAID_USAGE            = "Link_Menu_Postpaid_Usage";
    public static final String LABEL_MENU_POSTPAID_OFFERS           = "Link_Menu_Postpaid_Offers";
    public static final String LABEL_MENU_POSTPAID_REFILL           = "Link_Menu_Postpaid_Refill";
    /**
     * Split on underscores, Link_Menu_Postpaid_Business_Refill gives five parts, where every other
     * menu value, such as Link_Menu_Postpaid_Home, gives four.
     */
    public static final String LABEL_MENU_POSTPAID_BUSINESS_REFILL  = "Link_Menu_Postpaid_Business_Refill";
    public static final String LABEL_MENU_POSTPAID_PIKA             = "Link_Menu_Postpaid_Pika";
    public static final String LABEL_MENU_POSTPAID_FAMILYFRIENDS    = "Link_Menu_Postpaid_FamilyFriends";
    public static final String LABEL_MENU_POSTPAID_GIFT             = "Link_Menu_Postpaid_Gift";
    public static final String LABEL_MENU_POSTPAID_SETTINGS         = "Link_Menu_Postpaid_Settings";
    public static final String LABEL_MENU_POSTPAID_ABOUT            = "Link_Menu_Postpaid_About";
    public static final String LABEL_MENU_POSTPAID_LOGOUT           = "Link_Menu_Postpaid_Logout";
    public static final String LABEL_MENU_POSTPAID_STORES           = "Link_Menu_Postpaid_StoreLocations";
    public static final String LABEL_MENU_POSTPAID_TERMS            = "Link_Menu_Postpaid_Terms";

    /**
     * The Pika values use LastRefreshed and ExpirationDate, spelled as on the Home and Usage
     * screens.
     */
    public static final String LABEL_PIKA_TITLE                     = "Label_Pika_Title";
    public static final String LABEL_PIKA_OLD                       = "Label_Pika_Old";
    public static final String LABEL_PIKA_NEW                       = "Label_Pika_New";
    public static final String LABEL_PIKA_PULLTOREFRESH             = "Label_Pika_PullToRefresh";
    public static final String LABEL_PIKA_LAST_REFRESHED            = "Label_Pika_LastRefreshed";
    public static final String LABEL_PIKA_EXPIRATION                = "Label_Pika_Expiration";
    public static final String LABEL_PIKA_EXPIRATION_DATE           = "Label_Pika_ExpirationDate";

    /**
     * Equal to BUTTON_CIRCLEADD_ADD below, so both names give the same id.
     */
    public static final String BUTTON_CIRCLE_ADD_NUMBERS            = "Button_CircleAdd_Add";
    public static final String BUTTON_CIRCLE_ADD_POPUP_ADD_OK       = "Button_CircleAdd_DialogAdd_Submit";
    public static final String BUTTON_CIRCLE_ADD_POPUP_ADD_CANCEL   = "Button_CircleAdd_DialogAdd_Cancel";
    public static final String BUTTON_CIRCLE_ADD_POPUP_EDIT_OK      = "Button_CircleAdd_DialogEdit_Submit";
    public static final String BUTTON_CIRCLE_ADD_POPUP_EDIT_CANCEL  = "Button_CircleAdd_DialogEdit_Cancel";
    /**
     * Declared among the CircleAdd fields, but its value uses the Circle segment:
     * Label_Circle_Dialog_Checkbox.
     */
    public static final String BUTTON_CIRCLE_ADD_POPUP_CHECKBOX     = "Label_Circle_Dialog_Checkbox";
    /**
     * The add and edit dialogs each have a Number and ConfirmNumber pair; the two values in a pair
     * differ only by Confirm in the last segment.
     */
    public static final String LABEL_CIRCLE_ADD_POPUP_ADD_CONFIRM_NUMBER= "Input_CircleAdd_DialogAdd_ConfirmNumber";
    public static final String LABEL_CIRCLE_ADD_POPUP_ADD_NUMBER    = "Input_CircleAdd_DialogAdd_Number";
    public static final String LABEL_CIRCLE_ADD_POPUP_ADD_TITLE     = "Label_CircleAdd_DialogAdd_Title";
    public static final String LABEL_CIRCLE_ADD_POPUP_EDIT_CONFIRM_NUMBER= "Input_CircleAdd_DialogEdit_ConfirmNumber";
    public static final String LABEL_CIRCLE_ADD_POPUP_EDIT_NUMBER   = "Input_CircleAdd_DialogEdit_Number";
    public static final String LABEL_CIRCLE_ADD_POPUP_EDIT_TITLE    = "Label_CircleAdd_DialogEdit_Title";
    /**
     * Equal to LABEL_CIRCLE_ADD_NUMBERS, just as BUTTON_CIRCLEADD_SUBMIT equals
     * BUTTON_CIRCLE_ADD_SUBMIT_NUMBERS; the CIRCLEADD and CIRCLE_ADD spellings give two names for
     * each value.
     */
    public static final String LABEL_CIRCLEADD_NUMBERS              = "Label_CircleAdd_Numbers";
    public static final String BUTTON_CIRCLEADD_ADD                 = "Button_CircleAdd_Add";
    public static final String BUTTON_CIRCLEADD_SUBMIT              = "Button_CircleAdd_Submit";
    public static final String LABEL_CIRCLE_ADD_NUMBERS             = "Label_CircleAdd_Numbers";
    public static final String BUTTON_CIRCLE_ADD_SUBMIT_NUMBERS     = "Button_CircleAdd_Submit";
    /**
     * A Label_ id for the number mismatch in the CircleAdd dialog, separate from the message key
     * validation_number_mismatch below.
     */
    public static final String LABEL_CIRCLE_NUMBER_MISMATCH         = "Label_CircleAdd_Dialog_NumberMismatch";

    /**
     * Message keys are lowercase snake_case with no screen segment, and their values don't follow
     * the field names: MESSAGE_YES maps to dialog_positive and MESSAGE_NO to dialog_negative.
     */
    public static final String MESSAGE_NO_INTERNET                  = "dialog_no_internet";
    public static final String MESSAGE_ACCEPT                       = "dialog_accept";
    public static final String MESSAGE_YES                          = "dialog_positive";
    public static final String MESSAGE_CANCEL                       = "dialog_cancel";
    public static final String MESSAGE_NO                           = "dialog_negative";
    /**
     * Only some message keys start with dialog_, so a dialog_ prefix test misses error_occured and
     * the keys declared after it.
     */
    public static final String MESSAGE_ERROR_OCCURED                = "error_occured";
    public static final String MESSAGE_OFFER_EXPIRED                = "dialog_offer_expired";

    public static final String MESSAGE_NO_PACKAGE_FOUND             = "no_packages_found";
    public static final String MESSAGE_EMPTY_USAGE                  = "empty_usage";
    public static final String MESSAGE_SUCCESSFUL_UPDATE_PROFILE    = "successful_update_profile";
    public static final String MESSAGE_CONFIRM_DELETE               = "confirm_delete";
    /**
     * The value has missmatch with a double s, while validation_number_mismatch below has one, so
     * the two are different text to any comparison.
     */
    public static final String MESSAGE_INVOICE_ACCOUNT_MISSMATCH    = "invoice_account_missmatch";

    public static final String MESSAGE_VALIDATION_REQUIRED_FIELD    = "validation_required_field";
    /**
     * The value is validation_password_complexity, which is not built from the field name's
     * INVALID_PASSWORD.
     */
    public static final String MESSAGE_VALIDATION_INVALID_PASSWORD  = "validation_password_complexity";
    public static final String MESSAGE_VALIDATION_INVALID_PHONE     = "validation_invalid_phone";
    public static final String MESSAGE_VALIDATION_INVALID_OTP       = "validation_invalid_otp";
    public static final String MESSAGE_VALIDATION_PASSWORD_MISMATCH = "validation_password_mismatch";
    public static final String MESSAGE_VALIDATION_WRONG_USER        = "validation_wrong_user";
    public static final String MESSAGE_VALIDATION_NUMBER_MISMATCH   = "validation_number_mismatch";
    public static final String MESSAGE_VALIDATION_OLDPASSWORD_MISMATCH  = "validation_oldpassword_mismatch";
    /**
     * refil has one l here, like the Refil segment of the refill ids below, but the screen and
     * menu ids spell Refill.
     */
    public static final String MESSAGE_VALIDATION_REFIL_AMOUNT      = "validation_refil_amount";

    /**
     * In the gift dialog, the inputs use Input_, the buttons Button_ and the checkbox a Label_
     * value, all with the Gift segment.
     */
    public static final String LABEL_GIFT_DIALOG_TITLE              = "Label_Gift_Dialog_Title";
    public static final String LABEL_GIFT_DIALOG_CHECKBOX           = "Label_Gift_Dialog_Checkbox";
    public static final String INPUT_GIFT_DIALOG_NUMBER             = "Input_Gift_Dialog_Number";
    public static final String INPUT_GIFT_DIALOG_CONFIRM_NUMBER     = "Input_Gift_Dialog_ConfirmNumber";
    public static final String BUTTON_GIFT_DIALOG_CANCEL            = "Button_Gift_Dialog_Cancel";
    public static final String BUTTON_GIFT_DIALOG_OK                = "Button_Gift_Dialog_Ok";
    public static final String BUTTON_GIFT_SEND                     = "Button_Gift_Send";


    /**
     * Refill ids use Refil as the screen segment, while SCREEN_REFILL holds Screen_Refill, so the
     * two segments are not equal strings.
     */
    public static final String INPUT_REFIL_ENTERNUMBER = "Input_Refil_EnterNumber";
    public static final String INPUT_REFIL_ENTERAMOUNT = "Input_Refil_EnterAmount";
    public static final String BUTTON_REFIL_PROCEED = "Button_Refil_Proceed";
    /**
     * The Pika portal button and the not-registered label share the Pika segment with the Pika ids
     * declared above.
     */
    public static final String BUTTON_PIKA_PIKA_PORTAL = "Button_Pika_PikaPortal";
    public static final String LABEL_PIKA_USER_NOT_REGISTERED = "Label_Pika_UserNotRegistered";
    /**
     * No-data ids: Label_Invoices_NoData here, and Label_Refil_NoData at the end of the class.
     */
    public static final String LABEL_INVOICES_NO_DATA = "Label_Invoices_NoData";
    public static final String LABEL_REFIL_NAME = "Label_Refil_Name";
    /**
     * My Account and Usage each have a NoExpiration label besides their expiration-date labels.
     */
    public static final String LABEL_ACCOUNT_NO_EXPIRATION_DATE = "Label_MyAccount_NoExpiration";
    public static final String LABEL_USAGE_NO_EXPIRATION_DATE = "Label_Usage_NoExpiration";
    /**
     * Both buttons use the OfferDetails segment, and BUTTON_PRODUCT_ACTIVATE equals
     * BUTTON_OFFERDETAILS_ACTIVATE declared earlier.
     */
    public static final String BUTTON_PRODUCT_SEND_AS_GIFT = "Button_OfferDetails_SendAsGift";
    public static final String BUTTON_PRODUCT_ACTIVATE = "Button_OfferDetails_Activate";
    public static final String LABEL_ACCOUNT_SUBSCRIBER_TYPE = "Label_MyAccount_Subscriber_Type";
    /**
     * An INPUT_ field whose value is a Label_ id, Label_Refil_NoData.
     */
    public static final String INPUT_REFIL_NO_DATA = "Label_Refil_NoData";

    /**
     * A message key in the same lowercase snake_case form as the other message keys, without a
     * dialog_ or validation_ prefix.
     */
    public static final String MESSAGE_APP_VERSION_NEW_POPUP        = "app_version_new_popup";
}
