package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

/**
 * An version of the URL Mapper that allows the developer to force links to be absolute.
 * 
 * To force the action links to use https and static content to use http, add the
 * following line to the valvatia.properties file:
 * valvatia.AbsolutePathURLMapper.actionProtocol=https
 * You may choose http or https for either setting.
 */
public
class AbsolutePathURLMapper extends WebAppURLMapper {

  /**
   * Both protocols are read once, when the mapper is built. Either falls back to "http" when its
   * property is unset.
   */
  private String actionProtocol;
  private String contentProtocol;

  public AbsolutePathURLMapper() {
    actionProtocol = BSConfig.getProperty("valvatia.AbsolutePathURLMapper.actionProtocol", "http");
    contentProtocol = BSConfig.getProperty("valvatia.AbsolutePathURLMapper.contentProtocol", "http");
  }

  public String getURL(
    String modelName,
    String actionName,
    String profileName,
    String httpChoice) {
    // A null or empty choice from the caller uses the configured action protocol. Any non-empty
    // choice, such as "https", is passed through unchanged.
    return super.getURL(
      modelName,
      actionName,
      profileName,
      StringUtil.isEmpty(httpChoice) ? actionProtocol : httpChoice);
  }

  public String getStaticContentURL(String contentPath, String httpChoice) {
      // Same rule as getURL, but the fallback is the content protocol, so actions and static
      // content can use different schemes.
      return super.getStaticContentURL(contentPath, StringUtil.isEmpty(httpChoice) ? contentProtocol : httpChoice);
  }

  //---------- URLMapper Implementation -----------

  public URLMapper newInstance() {
    // A fresh instance reads both properties again instead of copying this mapper's values.
    return new AbsolutePathURLMapper();
  }

}
