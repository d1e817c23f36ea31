package com.elnotra.data;

/**
 * One name token of NameTokens. Nothing here reads its content.
 */
public class NameToken {

}
