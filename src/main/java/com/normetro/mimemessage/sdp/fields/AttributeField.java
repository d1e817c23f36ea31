package com.normetro.mimemessage.sdp.fields;

/**
 * Holds an "a" body either as raw text or as a name with a raw or parsed value. The body is cached
 * in m_field once it has been built.
 */
public class AttributeField extends SDPField
{
    /**
     * Name of field
     */
    public static final String	NAME = "a";

    /**
     * Names of standard attribute fields
     */
    public static final String	ATTR_CONTROL = "control";
    public static final String	ATTR_FMTP = "fmtp";
    public static final String	ATTR_FRAMERATE = "framerate";
    public static final String	ATTR_PTIME = "ptime";
    public static final String	ATTR_RECVONLY = "recvonly";
    public static final String	ATTR_RECVSSRC = "recvssrc";
    public static final String	ATTR_RTPMAP = "rtpmap";
    public static final String	ATTR_SENDONLY = "sendonly";
    public static final String	ATTR_SENDRECV = "sendrecv";
    public static final String	ATTR_TYPE = "type";
    public static final String	ATTR_X_FRAMERATE = "x-framerate";

    /**
     * Raw field
     */
    private String		m_field;
    private String		m_attrField, m_attrValue;
    private AttrValue		m_attrParsedValue;

    /**
     * Create new field with no content
     */
    public AttributeField()
    {
	super (NAME);

	m_field = null;
    }

    /**
     * Create new field with raw content.
     * @param field Field body.
     */
    public AttributeField (String field)
    {
	super (NAME);

	m_field = field;
    }

    /**
     * Provide body text for this field.
     *
     * @return Body text for field.
     */
    protected String
        encodeBody()
    {
	// If already have the body, the work has been done
	if (null != m_field)
	    return m_field;

	// Get attribute field
	StringBuilder sb = new StringBuilder();
	// Reached only when no raw body is set. The result is cached in m_field, so setters called
	// after the first encode do not change it.
	sb.append(m_attrField);

	// If attribute value, then finish building the field,
	// otherwise if parsed attribute value, then finish building
	// to field.
	if (null != m_attrValue) {
	    // A raw value wins over a parsed value. With neither, the body is the name alone, for
	    // example "sendrecv".
	    sb.append(":");
	    sb.append(m_attrValue);
	} else if (null != m_attrParsedValue) {
	    String parsedValue = m_attrParsedValue.encode();
	    if (!"".equals(parsedValue)) {
		sb.append(":");
		// For example, rtpmap with a parsed value for payload 0 gives "rtpmap:0 PCMU/8000".
		sb.append(parsedValue);
	    }
	}

	m_field = sb.toString();

	// Return result
	return m_field;
    }

    /**
     * Get attribute field.
     *
     * @return Attribute field.
     */
    public String
        getAttributeField()
    {
	return m_attrField;
    }

    /**
     * Get attribute raw value.
     *
     * @return Attribute value.
     */
    public String
        getAttributeValue()
    {
	return m_attrValue;
    }

    /**
     * Get parsed value.
     *
     * @return Attribute parsed value.
     */
    public AttrValue
        getParsedAttributeValue()
    {
	return m_attrParsedValue;
    }

    /**
     * Set attribute field name.
     *
     * @param attrField Attribute field name.
     * @exception IllegalArgumentException Null attribute field.
     */
    public void
        setAttributeField(String attrField)
    throws IllegalArgumentException
    {
	if (null == attrField)
	    throw new IllegalArgumentException ("AttributeField::setAttributeField: null attrField");

	m_attrField = attrField;

	return;
    }

    /**
     * Set attribute raw value
     *
     * @param attrValue Attribute value.
     * @exception IllegalArgumentException Null value.
     */
    public void
        setAttributeValue(String attrValue)
    throws IllegalArgumentException
    {
	if (null == attrValue)
	    throw new IllegalArgumentException ("AttributeField::setAttributeValue: null attrValue");

	m_attrValue = attrValue;

	return;
    }

    /**
     * Set parsed value
     *
     * @param attrValue Attribute parsed value.
     * @exception IllegalArgumentException Null value.
     */
    public void
        setParsedAttributeValue(AttrValue attrValue)
    throws IllegalArgumentException
    {
	if (null == attrValue)
	    throw new IllegalArgumentException ("AttributeField::setParsedAttributeValue: null attrValue");

	m_attrParsedValue = attrValue;

	return;
    }

    /**
     * The value types are inner (non-static) classes, so each one needs an enclosing
     * AttributeField, as in field.new AttrValuePTime(20).
     */
    public abstract class AttrValue
    {
	/**
	 * Format attribute value.
	 * @return Attribute value.
	 */
	public abstract String
	    encode();
    }

    /**
     * Extension attribute.
     */
    public class AttrValueExtension extends AttrValue
    {
	private String		m_attrValue;

	/**
	 *
	 * @param attrValue Attribute value.
	 */
	public
	    AttrValueExtension(String attrValue)
	{
	    m_attrValue = attrValue;
	    return;
	}

	/**
	 * Format value
	 */
	public String
	    encode()
	{
	    return (m_attrValue);
	}

	/**
	 * Get value
	 * @return Raw value.
	 */
	public String
	    getValue()
	{
	    return m_attrValue;
	}
    }

    /**
     * Format parameters attribute.
     */
    public class AttrValueFMTP extends AttrValue
    {
	private int		m_format;
	private String		m_parameters;

	public
	    AttrValueFMTP(int format, String parameters)
	{
	    m_format = format;
	    m_parameters = parameters;
	    return;
	}

	/**
	 * Format value
	 */
	public String
	    encode()
	{
	    // Format 101 with parameters "0-15" encodes as "101 0-15".
	    return (Integer.toString(m_format) + " " + m_parameters);
	}

	/**
	 * Get payload type.
	 * @return Format.
	 */
	public int
	    getFormat()
	{
	    return m_format;
	}

	/**
	 * Get codec parameters.
	 * @return Parameters.
	 */
	public String
	    getParameters()
	{
	    return m_parameters;
	}
    }


    /**
     * Attribute type attribute. "conference", "broadcast", etc
     */
    public class AttrValueType extends AttrValue
    {
	private String		m_type;

	public
	    AttrValueType(String type)
	{
	    m_type = type;
	    return;
	}

	/**
	 * Format type
	 */
	public String
	    encode()
	{
	    return m_type;
	}

	/**
	 * Get type
	 * @return Type.
	 */
	public String
	    getType()
	{
	    return m_type;
	}
    }


    /**
     * Receive SSRC attribute.
     */
    public class AttrValueRecvSSRC extends AttrValue
    {
	private int		m_ssrc;

	/**
	 * Create new SSRC
	 * @param ssrc SSRC
	 */
	public
	    AttrValueRecvSSRC(int ssrc)
	{
	    m_ssrc = ssrc;
	    return;
	}

	/**
	 * Format ssrc
	 */
	public String
	    encode()
	{
	    // Written as unsigned hex without leading zeros: 255 gives "ff" and -1 gives "ffffffff".
	    return Integer.toHexString(m_ssrc);
	}

	/**
	 * Get SSRC
	 *
	 * @return SSRC.
	 */
	public int
	    getSSRC()
	{
	    return m_ssrc;
	}
    }

    /**
     * Send and receive attribute
     */
    public class AttrValueSendRecv extends AttrValue
    {
	/**
	 * Format value.
	 * @return Empty string.
	 */
	public String
	    encode()
	{
	    // Direction attributes carry no value text. Set as a parsed value, encodeBody omits
	    // the colon, giving "sendrecv".
	    return "";
	}
    }

    /**
     * Send only attribute
     */
    public class AttrValueSendOnly extends AttrValue
    {
	/**
	 * Format value.
	 * @return Empty string.
	 */
	public String
	    encode()
	{
	    return "";
	}
    }

    /**
     * Receive only attribute
     */
    public class AttrValueRecvOnly extends AttrValue
    {
	/**
	 * Format value.
	 * @return Empty string.
	 */
	public String
	    encode()
	{
	    return "";
	}
    }

    /**
     * Packet time attribute
     */
    public class AttrValuePTime extends AttrValue
    {
	private int		m_ptime;

	/**
	 * Create packet time value
	 * @param ptime Packet time.
	 */
	public
	    AttrValuePTime(int ptime)
	{
	    m_ptime = ptime;
	    return;
	}

	/**
	 * Format packet time value.
	 * @return Packet time.
	 */
	public String
	    encode()
	{
	    // A packet time of 20 encodes as "20".
	    return Integer.toString(m_ptime);
	}

	/**
	 * Get Packet time
	 * @return Packet time.
	 */
	public int
	    getPTime()
	{
	    return m_ptime;
	}
    }

    /**
     * RTP map attribute
     */
    public class AttrValueRTPMap extends AttrValue
    {
	private int		m_payloadType;
	private String		m_codec;
	private int		m_clockRate;
	private String		m_parameters;

	/**
	 * Create RTPMap.
	 * @param payloadType
	 * @param codec
	 * @param clockRate
	 * @param parameters
	 */
	public
	    AttrValueRTPMap(int payloadType, String codec,
			    int clockRate, String parameters)
	{
	    m_payloadType = payloadType;
	    m_codec = codec;
	    m_clockRate = clockRate;
	    m_parameters = parameters;

	    return;
	}

	/**
	 * Format normal rtpmap value.
	 */
	public String
	    encode()
	{
	    StringBuilder sb = new StringBuilder();

	    // Payload 97, codec "L16", rate 44100 and parameters "2" give "97 L16/44100/2".
	    sb.append(Integer.toString(m_payloadType));
	    sb.append(" ");
	    sb.append(m_codec);
	    sb.append("/");
	    sb.append(Integer.toString(m_clockRate));

	    // If there are parameters, then add them.
	    if (null != m_parameters) {
		// The extra slash is added only when parameters are non-null. An empty string still adds a
		// trailing "/".
		sb.append("/");
		sb.append(m_parameters);
	    }

	    // Return result.
	    return sb.toString();
	}

	/**
	 * Get clock rate.
	 * @return Clock rate.
	 */
	public int
	    getClockRate()
	{
	    return m_clockRate;
	}

	/**
	 * Get codec name.
	 * @return Codec name.
	 */
	public String
	    getCodec()
	{
	    return m_codec;
	}

	/**
	 * Get codec parameters.
	 * @return Parameters.
	 */
	public String
	    getParameters()
	{
	    return m_parameters;
	}

	/**
	 * Get payload type.
	 * @return Payload type.
	 */
	public int
	    getPayloadType()
	{
	    return m_payloadType;
	}
    }
}
