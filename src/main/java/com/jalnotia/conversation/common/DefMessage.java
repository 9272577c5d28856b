/*
 * Holds intent extra keys for passing a phrase, its position, a phrase list and a category level
 * between screens.
 */
package com.jalnotia.conversation.common;

public class DefMessage {

	public final static String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
	public final static String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";
	public final static String EXTRA_PHRASE_LIST_DATA = "EXTRA_PHRASE_LIST_DATA";
	public final static String EXTRA_CATEGOEY_LEVEL = "EXTRA_CATEGOEY_LEVEL";
}
