package com.elnotra.nga.server.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for point complex type: one sample of a {@link TimeSeries}.
 * <p/>
 * <pre>
 * &lt;complexType name="point">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="ts" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="value" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "point")
public class Point {

    @XmlAttribute(name = "ts")
    protected Long ts;
    @XmlAttribute(name = "value")
    protected String value;

    public Long getTs() {
        return ts;
    }

    public void setTs(Long value) {
        this.ts = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
