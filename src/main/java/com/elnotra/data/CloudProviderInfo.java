/*
 * Holds the settings of one cloud provider: an active flag, API root, account-association, OAuth
 * authorization-code and token URLs, the OAuth client id and secret, a name, tags and a long
 * version. Every field is a plain property with no validation or derived value; the boolean is
 * read through isActive rather than getActive.
 */
package com.elnotra.data;

public class CloudProviderInfo
  extends Endpoint
{
  /**
   * false until set.
   */
  protected boolean active;
  protected String apiServerRootUrl;
  protected String associateAccountUrl;
  protected String name;
  /**
   * Spelled oAuthClientId with a capital A, so its accessors are getOAuthClientId and
   * setOAuthClientId, while the other OAuth members start with a lowercase oauth.
   */
  protected String oAuthClientId;
  protected String oauthAuthCodeUrl;
  protected String oauthClientSecret;
  protected String oauthTokenUrl;
  protected String tags;
  /**
   * Primitive long, 0 until set; nothing here increments it.
   */
  protected long version;
  
  public String getApiServerRootUrl()
  {
    return this.apiServerRootUrl;
  }
  
  public String getAssociateAccountUrl()
  {
    return this.associateAccountUrl;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getOAuthClientId()
  {
    return this.oAuthClientId;
  }
  
  public String getOauthAuthCodeUrl()
  {
    return this.oauthAuthCodeUrl;
  }
  
  public String getOauthClientSecret()
  {
    return this.oauthClientSecret;
  }
  
  public String getOauthTokenUrl()
  {
    return this.oauthTokenUrl;
  }
  
  public String getTags()
  {
    return this.tags;
  }
  
  public long getVersion()
  {
    return this.version;
  }
  
  public boolean isActive()
  {
    return this.active;
  }
  
  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public void setApiServerRootUrl(String apiServerRootUrl)
  {
    this.apiServerRootUrl = apiServerRootUrl;
  }
  
  public void setAssociateAccountUrl(String associateAccountUrl)
  {
    this.associateAccountUrl = associateAccountUrl;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setOAuthClientId(String oAuthClientId)
  {
    this.oAuthClientId = oAuthClientId;
  }
  
  public void setOauthAuthCodeUrl(String oauthAuthCodeUrl)
  {
    this.oauthAuthCodeUrl = oauthAuthCodeUrl;
  }
  
  public void setOauthClientSecret(String oauthClientSecret)
  {
    this.oauthClientSecret = oauthClientSecret;
  }
  
  public void setOauthTokenUrl(String oauthTokenUrl)
  {
    this.oauthTokenUrl = oauthTokenUrl;
  }
  
  public void setTags(String tags)
  {
    this.tags = tags;
  }
  
  public void setVersion(long version)
  {
    this.version = version;
  }
}
