/*
 * Command parameter for text input: an optional default value, minimum and maximum character
 * counts and a regExp string.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommandTextInput
    extends CommandParam
{

    protected String defaultValue;
    protected Integer maxChars;
    protected Integer minChars;
    protected String regExp;

}
