/*
 * At startup, reads village.crypt.secret and, when it is non-empty, installs it as CryptUtil's
 * default key. With the property unset, the value resolves to an empty string, nothing is
 * installed, and CryptUtil keeps whatever default it had.
 */
package org.cyralio.lite.service.starter;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.cyralio.lite.service.util.SafeLogUtil;
import org.cyralio.lite.util.CryptUtil;

/**
 * 数据加密服务
 */
@AutoConfiguration
public class CryptConfiguration {

    @Value("${village.crypt.secret:}")
    private String cryptSecret;

    @PostConstruct
    public void init() {
        SafeLogUtil.log.info("初始化数据加密密钥");
        if (StringUtils.isNotEmpty(this.cryptSecret)) {
            CryptUtil.setDefCryptProvider(cryptSecret);
        }
    }

}
