package com.garlevel.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Centralized app configuration class that holds all application settings.
 * Settings are loaded from the bundled config XML files.
 */
public class AppConfig {

    private static boolean initialized = false;
    private static AppConfig instance = new AppConfig();
    private static String cacheFolderName = "OmniFlowMobileApplication";
    private static Context appContext;
    private static String cacheFilePath = null;

    // Settings from config XML
    private Settings2 settings;

    // Text buffers from logo config
    private TextBuffers buffers;

    private Profile profile;

    private static String authKey;
    private static String tenantId;
    private static String applicationId;
    private static String hostName;
    private static String portNumber;
    private static String protocolName;
    private static String realm;
    private static String apiVersion;
    private static String buildNumber;
    private static String appVersion;
    private static String omniflowUrl;
    private static String baseUrl;
   
   
    private static String serverUrl;
    private static String loginUrl;

    // Getter
    public static String getBaseUrl() {
        return baseUrl;
    }

    // Setter
    public static void setBaseUrl(String baseUrl) {
       
        AppConfig.baseUrl = baseUrl;
    }

    // Getter
    public static String getOmniflowUrl() {
        return omniflowUrl;
    }

    // Setter
    public static void setOmniflowUrl(String omniflowUrl) {
       
        AppConfig.omniflowUrl = omniflowUrl;
    }

    // Getter
    public static String getServerUrl() {
        return serverUrl;
    }

    // Setter
    public static void setServerUrl(String serverUrl) {
       
        AppConfig.serverUrl = serverUrl;
    }

    public static void setAppVersion(String input) {
        appVersion = input;
    }

    private static String sessionToken;

    // Getter
    public static String getSessionToken() {
        return sessionToken;
    }

    // Setter
    public static void setSessionToken(String sessionToken) {
        AppConfig.sessionToken = sessionToken;
    }

    public static void setBuildNumber(String input) {
        buildNumber = input;
    }

    public static void setRealm(String input) {
        realm = input;
    }

    public static void setApiVersion(String input) {
        apiVersion = input;
    }

    public static void setProtocolName(String input) {
        protocolName = input;
    }

    public static void setAuthKey(String input) {
        authKey = input;
    }

    public static void setTenantId(String input) {
        tenantId = input;
    }

    public static void setApplicationId(String input) {
        applicationId = input;
    }

    public static void setHostName(String input) {
        hostName = input;
    }

    public static void setPortNumber(String input) {
        portNumber = input;
    }

    private static String username;

    // Getter
    public static String getUsername() {
        return username;
    }

    // Setter
    public static void setUsername(String username) {
        AppConfig.username = username;
    }

    private static String cabinetName;

    // Getter
    public static String getCabinetName() {
        return cabinetName;
    }

    // Setter
    public static void setCabinetName(String cabinetName) {
        AppConfig.cabinetName = cabinetName;
    }

    private static String deviceInfo;

    // Getter
    public static String getDeviceInfo() {
        return deviceInfo;
    }

    // Setter
    public static void setDeviceInfo(String deviceInfo) {
        AppConfig.deviceInfo = deviceInfo;
    }

    private static String processInstanceId;

    // Getter
    public static String getProcessInstanceId() {
        return processInstanceId;
    }

    // Setter
    public static void setProcessInstanceId(String processInstanceId) {
        AppConfig.processInstanceId = processInstanceId;
    }

    private static String docTypeValue;

    // Getter
    public static String getDocTypeValue() {
        return docTypeValue;
    }

    // Setter
    public static void setDocTypeValue(String docTypeValue) {
        AppConfig.docTypeValue = docTypeValue;
    }

    private static String editText;

    // Getter
    public static String getEditText() {
        return editText;
    }

    // Setter
    public static void setEditText(String editText) {
        AppConfig.editText = editText;
    }

    private static String clientLanguage;

    // Getter
    public static String getClientLanguage() {
        return clientLanguage;
    }

    // Setter
    public static void setClientLanguage(String clientLanguage) {
        AppConfig.clientLanguage = clientLanguage;
    }

    private static String domainId;

    // Getter
    public static String getDomainId() {
        return domainId;
    }

    // Setter
    public static void setDomainId(String domainId) {
        AppConfig.domainId = domainId;
    }

    private static String urn;

    // Getter
    public static String getUrn() {
        return urn;
    }

    // Setter
    public static void setUrn(String urn) {
        AppConfig.urn = urn;
    }

    private static String sessionId;

    // Getter
    public static String getSessionId() {
        return sessionId;
    }

    // Setter
    public static void setSessionId(String sessionId) {
        AppConfig.sessionId = sessionId;
    }

    private static String uploadUrl;
    private static String downloadUrl;
    private static String deleteUrl;

    private static String logoUrl;
    private static String logoName;

    // Getter for logoName
    public static String getLogoName() {
        return logoName;
    }

    // Setter for logoName
    public static void setLogoName(String logoName) {
        AppConfig.logoName = logoName;
    }

    // Getter for logoUrl
    public static String getLogoUrl() {
        return logoUrl;
    }

    // Setter for logoUrl
    public static void setLogoUrl(String logoUrl) {
        AppConfig.logoUrl = logoUrl;
    }

    private AppConfig() {
        // Private constructor to prevent instantiation
    }

    // Getter for the singleton instance
    public static AppConfig getInstance() {
        return instance;
    }

    // Setter for loginUrl
    public static void setLoginUrl(String loginUrl) {
        AppConfig.loginUrl = loginUrl;
    }

    // Getter for loginUrl
    public static String getLoginUrl() {
        return loginUrl;
    }

    // Setter for uploadUrl
    public static void setUploadUrl(String uploadUrl) {
        AppConfig.uploadUrl = uploadUrl;
    }

    // Getter for uploadUrl
    public static String getUploadUrl() {
        return uploadUrl;
    }

    // Setter for downloadUrl
    public static void setDownloadUrl(String downloadUrl) {
        AppConfig.downloadUrl = downloadUrl;
    }

    // Getter for downloadUrl
    public static String getDownloadUrl() {
        return downloadUrl;
    }

    // Getter for deleteUrl
    public static String getDeleteUrl() {
        return deleteUrl;
    }

    // Setter for deleteUrl
    public static void setDeleteUrl(String deleteUrl) {
        AppConfig.deleteUrl = deleteUrl;
    }

    public Settings2 getSettings() {
        return settings;
    }

    /**
     * Initialize the app configuration by loading the config XML files.
     * 
     * @param context Application context
     * @return false if the logo configuration was attempted and failed to load
     */
    public static boolean initialize(Context context) {
        boolean success = true;
        appContext = context;

        if (!initialized) {
            success = loadOmniflowConfig();
        }

        if (success) {

            success = loadLogo();
        } else {
            success = true;
        }

        return success;
    }

    /**
     * Load configuration from the XML file in assets.
     */

    private static boolean loadOmniflowConfig() {
        boolean success = false;
        InputStream inputStream = null;
        String file = "OmniFlowMobileCaptureConfig.xml";
        try {
            AssetManager assetManager = appContext.getAssets();
            File cacheFile = new File(appContext.getCacheDir(), cacheFolderName);
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
            cacheFilePath = cacheFile.getAbsolutePath();
            FileHelper.writeAssetToFile(assetManager.open("OmniflowMobileCaptureConfig.xml"), cacheFilePath, file);

            inputStream = new FileInputStream(cacheFilePath + File.separator + file);

            success = parseConfigStream(inputStream);
        } catch (Exception e) {
        }
        return success;
    }

    private static boolean parseConfigStream(InputStream config) {
        boolean success = true;
        try {
            ConfigParser cp = new ConfigParser(config);
            getInstance().setSettings(cp.getSettings());
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public void setSettings(Settings2 settings) {
        this.settings = settings;
    }

    public static boolean loadUserData() {

        boolean success = false;
        InputStream inputStream = null;
        String file = "OmniflowMobileUserDataSave.xml";
        try {
            AssetManager assetManager = appContext.getAssets();
            File cacheFile = new File(appContext.getCacheDir(), cacheFolderName);
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
            cacheFilePath = cacheFile.getAbsolutePath();
            FileHelper.writeAssetToFile(assetManager.open("OmniflowMobileUserDataSave.xml"), cacheFilePath, file);

            inputStream = new FileInputStream(cacheFilePath + File.separator + file);

            success = parseUserDataStream(inputStream);
        } catch (Exception e) {
        }
        return success;
    }

    private static boolean parseUserDataStream(InputStream config) {
        boolean success = true;
        try {
            new ConfigParser(config, "ud", "up");
            getInstance().setProfile(ConfigParser.getProfile());
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Set the text buffers (header and body text).
     */
    public void setBuffers(TextBuffers buffers) {
        this.buffers = buffers;
    }

    /**
     * Get the text buffers (header and body text).
     */
    public TextBuffers getBuffers() {
        return buffers;
    }

    /**
     * Load buffer/logo configuration from assets.
     */
    private static boolean loadLogo() {
        boolean success = false;
        InputStream inputStream = null;
        String file = "iBPSMobileLogo.xml";
        try {
            AssetManager assetManager = appContext.getAssets();
            File cacheFile = new File(appContext.getCacheDir(), cacheFolderName);
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
            cacheFilePath = cacheFile.getAbsolutePath();
            FileHelper.writeAssetToFile(assetManager.open("iBPSMobileLogo.xml"), cacheFilePath, file);

            inputStream = new FileInputStream(cacheFilePath + File.separator + file);

            success = parseLogoStream(inputStream);
        } catch (Exception e) {
        }
        return success;
    }

    private static boolean parseLogoStream(InputStream config) {
        boolean success = true;
        try {
            ConfigParser cp = new ConfigParser(config, "logo");
            getInstance().setBuffers(cp.getBuffers());
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
