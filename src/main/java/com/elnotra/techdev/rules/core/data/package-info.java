/**
 * Puts this package's XML elements in the rules-core namespace, namespace-qualified.
 */
@XmlSchema(elementFormDefault = XmlNsForm.QUALIFIED, namespace = "rules-core")
package com.elnotra.techdev.rules.core.data;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
