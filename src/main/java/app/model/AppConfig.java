/*
 * Holds the app configuration that VersionResponse.parseVersionInfo builds from a response's data
 * object: update fields, links, an AppLimit and a nested PaymentConfig. Every field is public and
 * also has a setter, so the parser or any other code can write it either way. No value is checked
 * or derived here. A field keeps its Java default (null, 0 or false) when the parser finds no
 * matching key.
 */
package app.model;

import java.util.List;

public class AppConfig {
    public String agreementUrl;
    /**
     * Set only when parseAppLimit returns a limit. It stays null when the "app" object has neither
     * androidLogin nor minBotImVersion.
     */
    public AppLimit appLimit;
    public String customerServiceAccount;
    public String imgUrlPrefix;
    /**
     * Read with getInt from "lastBuild", and left at 0 when that key is absent.
     */
    public int lastBuild;
    public String lastVersion;
    /**
     * Filled from the "payment" object. It stays null when that value is absent, is not an object,
     * or cannot be parsed.
     */
    public PaymentConfig payment;
    public String versionInfo;
    public boolean forceUpdate;

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public AppLimit getAppLimit() {
        return appLimit;
    }

    public void setImgUrlPrefix(String imgUrlPrefix) {
        this.imgUrlPrefix = imgUrlPrefix;
    }

    public String getImgUrlPrefix() {
        return imgUrlPrefix;
    }

    public int getLastBuild() {
        return lastBuild;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public PaymentConfig getPayment() {
        return payment;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setCustomerServiceAccount(String customerServiceAccount) {
        this.customerServiceAccount = customerServiceAccount;
    }

    public String getCustomerServiceAccount() {
        return customerServiceAccount;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public void setLastBuild(int lastBuild) {
        this.lastBuild = lastBuild;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setAppLimit(AppLimit appLimit) {
        this.appLimit = appLimit;
    }

    public void setPayment(PaymentConfig payment) {
        this.payment = payment;
    }

    /**
     * Payment settings built by parsePaymentConfig. That method calls all four setters, but only
     * methods and pluginPackageName keep a value.
     */
    public static class PaymentConfig {
        /**
         * One entry per element of the "method" array, in array order. Null when that key is
         * absent.
         */
        public List<String> methods;
        public String pluginPackageName;

        public List<String> getMethods() {
            return methods;
        }

        public String getPluginPackageName() {
            return pluginPackageName;
        }

        public void setMethods(List<String> methods) {
            this.methods = methods;
        }

        public void setPluginPackageName(String pluginPackageName) {
            this.pluginPackageName = pluginPackageName;
        }

        // 该值不保存
        public void setUsePlugin(boolean usePlugin) {}

        // 该值不保存
        public void setPluginUrl(String pluginUrl) {}
    }
}
