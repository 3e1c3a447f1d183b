/*
 * Builds BeanFloat records for the link, bargaining and file kinds, pairing a FLOAT_TYPE code with
 * a data string and an idPath.
 */
package com.jallalia.lib.floatingwindow

import com.jallalia.lib.floatingwindow.bean.BeanFloat
import com.jallalia.lib.floatingwindow.bean.BeanFloatLink
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil

object FloatBeanFactory {
  //link
  fun createUrlFloat(linkUrl: String, title: String): BeanFloat {
    val url = UrlUtils.decodeUrl(linkUrl)
    LogUtil.d("createUrlFloat url = $url title = $title")
    val beanFloatLink = BeanFloatLink(url, title)
    val jsonData = JsonUtils.toJsonData(beanFloatLink)
    // The id path is the bean's link field, so the same link yields the same id.
    return BeanFloat(FLOAT_TYPE_LINK, jsonData, idPath = beanFloatLink.link)
  }

  /**显示议价**/
  fun createSaveMoneyFloat(idPath: String): BeanFloat {
    // The id string serves both as the payload and as the id.
    return BeanFloat(FLOAT_TYPE_SAVE_MONEY, idPath, idPath = idPath.toString())
  }

  //file
  @Deprecated(
      "",
      ReplaceWith(
          expression = "FileFloatFactory",
          imports = ["com.jallalia.lib.common.utils.FileFloatFactory"]
      )
  )
  /**
   * fileType is stored as given, so callers pass a file code such as FLOAT_TYPE_PDF.
   */
  fun createFileFloat(fileType: Int, fileMsg: String, idPath: String): BeanFloat {
    return BeanFloat(fileType, fileMsg, idPath = idPath.toString())
  }
}
