/*
 * Command parameter whose only added field is a boxed Long default value.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommandTimeMillis
    extends CommandParam
{

    protected Long defaultValue;

}
