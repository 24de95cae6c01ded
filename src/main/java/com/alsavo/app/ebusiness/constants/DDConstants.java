/*
 * Shared constants for the ebusiness module: a module name, an address-not-found code, map key
 * names, action names, a query key and the type names used for message fields.
 */
package com.alsavo.app.ebusiness.constants;

public class DDConstants {
	public static final String MODULE_NAME = "ebusiness";
	//number 
	public static int CODE_ADDRESS_NOT_FOUND = 7005;
	
	//各种Key
	public static String ALIAS = "alias";
	public static String MODEL_SLUG = "model__slug";
	
	//others
	public static String ACTION_SELECT_PHOTOS = "action_select_photos";
	public static String ACTION_TACK = "action_tack";
	public static String QUES = "q";
	
	public static final String TYPE_MESSAGE_TEXT = "text";
	public static final String TYPE_MESSAGE_IMAGE = "image";
	public static final String TYPE_MESSAGE_DATE = "date";
	public static final String TYPE_MESSAGE_TIME = "time";
	public static final String TYPE_MESSAGE_ID_NO = "id_no";
	public static final String TYPE_MESSAGE_TEL = "tel";
	public static final String TYPE_MESSAGE_E_MAIL = "email";
}
