/*
 * Holds the app's process-wide settings: most values are static fields read and written through
 * paired accessors, while the parsed Settings, TextBuffers and Profile live on one eagerly created
 * instance reached through getInstance(). initialize(Context) must run first because it stores the
 * Context that every loader uses; it loads the capture config and then the logo file, while
 * loadUserData() loads the user-data file when called. Each loader copies a bundled asset into a
 * folder under the app cache directory via FileHelper, reopens that cached copy and hands the
 * stream to ConfigParser. The parsed result is stored on the shared instance, and exceptions in
 * any loader are caught and reported as false.
 */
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

    /**
     * Checked by initialize(); while it is false, each initialize() call parses the capture config
     * again.
     */
    private static boolean initialized = false;
    /**
     * Created when the class loads, so getInstance() needs no locking and returns this same object
     * every time.
     */
    private static AppConfig instance = new AppConfig();
    /**
     * Name of the subfolder under getCacheDir() into which every loader copies its asset before
     * parsing it.
     */
    private static String cacheFolderName = "OmniFlowMobileApplication";
    /**
     * Stored on each initialize() call; the loaders call getAssets() on it, so running
     * loadUserData() before initialize() throws inside its try block and returns false.
     */
    private static Context appContext;
    /**
     * Absolute path of that cache subfolder, overwritten by whichever loader ran last; it stays
     * null until a loader gets that far.
     */
    private static String cacheFilePath = null;

    // Settings from config XML
    private Settings settings;

    // Text buffers from logo config
    private TextBuffers buffers;

    /**
     * Instance state filled by loadUserData(); null until a profile parse has stored one.
     */
    private Profile profile;

    /**
     * Work item and device values, each set through its own setter below; like every static here
     * they are shared by the whole process and start as null.
     */
    private static String workItemId;
    private static String queueId;
    private static String queueType;
    private static String processDefId;
    private static String workStageId;
    private static String processInstanceId;
    private static String deviceWidth;
    private static String deviceHeight;
    private static String serverConfigUrl;
    private static String databaseDirectory;
    private static String country;
    private static String textDirection;
   
   
    private static String language;
    private static String dateFormat;

    // Getter
    public static String getTextDirection() {
        return textDirection;
    }

    // Setter
    public static void setTextDirection(String textDirection) {
       
        AppConfig.textDirection = textDirection;
    }

    // Getter
    public static String getCountry() {
        return country;
    }

    // Setter
    public static void setCountry(String country) {
       
        AppConfig.country = country;
    }

    // Getter
    public static String getLanguage() {
        return language;
    }

    // Setter
    public static void setLanguage(String language) {
       
        AppConfig.language = language;
    }

    public static void setDatabaseDirectory(String input) {
        databaseDirectory = input;
    }

    private static String databasePath;

    // Getter
    public static String getDatabasePath() {
        return databasePath;
    }

    // Setter
    public static void setDatabasePath(String databasePath) {
        AppConfig.databasePath = databasePath;
    }

    public static void setServerConfigUrl(String input) {
        serverConfigUrl = input;
    }

    public static void setDeviceWidth(String input) {
        deviceWidth = input;
    }

    public static void setDeviceHeight(String input) {
        deviceHeight = input;
    }

    public static void setProcessInstanceId(String input) {
        processInstanceId = input;
    }

    public static void setWorkItemId(String input) {
        workItemId = input;
    }

    public static void setQueueId(String input) {
        queueId = input;
    }

    public static void setQueueType(String input) {
        queueType = input;
    }

    public static void setProcessDefId(String input) {
        processDefId = input;
    }

    public static void setWorkStageId(String input) {
        workStageId = input;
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

    private static String loggedInUserIndex;

    // Getter
    public static String getLoggedInUserIndex() {
        return loggedInUserIndex;
    }

    // Setter
    public static void setLoggedInUserIndex(String loggedInUserIndex) {
        AppConfig.loggedInUserIndex = loggedInUserIndex;
    }

    private static String lastLoginTime;

    // Getter
    public static String getLastLoginTime() {
        return lastLoginTime;
    }

    // Setter
    public static void setLastLoginTime(String lastLoginTime) {
        AppConfig.lastLoginTime = lastLoginTime;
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

    private static String deviceUniqueId;

    // Getter
    public static String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    // Setter
    public static void setDeviceUniqueId(String deviceUniqueId) {
        AppConfig.deviceUniqueId = deviceUniqueId;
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

    private static String wdUid;

    // Getter
    public static String getWdUid() {
        return wdUid;
    }

    // Setter
    public static void setWdUid(String wdUid) {
        AppConfig.wdUid = wdUid;
    }

    private static String userName;

    // Getter
    public static String getUserName() {
        return userName;
    }

    // Setter
    public static void setUserName(String userName) {
        AppConfig.userName = userName;
    }

    private static String offset;

    // Getter
    public static String getOffset() {
        return offset;
    }

    // Setter
    public static void setOffset(String offset) {
        AppConfig.offset = offset;
    }

    private static String bamFormDetails;

    // Getter
    public static String getBamFormDetails() {
        return bamFormDetails;
    }

    // Setter
    public static void setBamFormDetails(String bamFormDetails) {
        AppConfig.bamFormDetails = bamFormDetails;
    }

    /**
     * Flags are kept as the Strings callers pass in; no conversion to booleans happens in this
     * class.
     */
    private static String dashboardFlag;
    private static String geolocationFlag;
    private static String cmStatus;

    private static String iformRandomNum;
    private static String logoName;

    // Getter for logoName
    public static String getLogoName() {
        return logoName;
    }

    // Setter for logoName
    public static void setLogoName(String logoName) {
        AppConfig.logoName = logoName;
    }

    // Getter for iformRandomNum
    public static String getIformRandomNum() {
        return iformRandomNum;
    }

    // Setter for iformRandomNum
    public static void setIformRandomNum(String iformRandomNum) {
        AppConfig.iformRandomNum = iformRandomNum;
    }

    /**
     * Private, so the static instance above is the only AppConfig this class creates.
     */
    private AppConfig() {
        // Private constructor to prevent instantiation
    }

    // Getter for the singleton instance
    public static AppConfig getInstance() {
        return instance;
    }

    // Setter for dateFormat
    public static void setDateFormat(String dateFormat) {
        AppConfig.dateFormat = dateFormat;
    }

    // Getter for dateFormat
    public static String getDateFormat() {
        return dateFormat;
    }

    // Setter for dashboardFlag
    public static void setDashboardFlag(String dashboardFlag) {
        AppConfig.dashboardFlag = dashboardFlag;
    }

    // Getter for dashboardFlag
    public static String getDashboardFlag() {
        return dashboardFlag;
    }

    // Setter for geolocationFlag
    public static void setGeolocationFlag(String geolocationFlag) {
        AppConfig.geolocationFlag = geolocationFlag;
    }

    // Getter for geolocationFlag
    public static String getGeolocationFlag() {
        return geolocationFlag;
    }

    // Getter for cmStatus
    public static String getCmStatus() {
        return cmStatus;
    }

    // Setter for cmStatus
    public static void setCmStatus(String cmStatus) {
        AppConfig.cmStatus = cmStatus;
    }

    /**
     * Returns whatever parseConfigStream last stored, or null if no config parse has reached
     * setSettings.
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Initialize the app configuration by loading the config XML files.
     * 
     * @param context Application context
     * @return false if the logo configuration was attempted and failed to load
     */
    public static boolean initialize(Context context) {
        // Starts true so that when the config load is skipped, the logo load still runs.
        boolean success = true;
        // Stored even when loading is skipped, so later loaders use the newest Context.
        appContext = context;

        if (!initialized) {
            success = loadOmniflowConfig();
        }

        // The logo load runs only after a successful or skipped config load.
        if (success) {

            success = loadLogo();
        } else {
            // A failed config load skips the logo step, yet the method still returns true.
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
        // Name that the cached copy is written under and then reopened by.
        String file = "OmniFlowMobileCaptureConfig.xml";
        try {
            AssetManager assetManager = appContext.getAssets();
            // If this folder cannot be made, the copy or the FileInputStream below fails, and the
            // method returns false.
            File cacheFile = new File(appContext.getCacheDir(), cacheFolderName);
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
            cacheFilePath = cacheFile.getAbsolutePath();
            // FileHelper copies only when no file of this name exists yet, so on later runs the
            // earlier cached copy is parsed even if the bundled asset has changed.
            FileHelper.writeAssetToFile(assetManager.open("OmniflowMobileCaptureConfig.xml"), cacheFilePath, file);

            // Reads from the cached file, because FileHelper may already have read the asset
            // stream to its end while copying.
            inputStream = new FileInputStream(cacheFilePath + File.separator + file);

            // Any exception before this point, including a missing asset, leaves success false.
            success = parseConfigStream(inputStream);
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Returns false only if building the parser or storing its result throws. ConfigParser catches
     * its own parse errors, and the Settings stored are then whatever its static result field
     * holds, possibly null.
     */
    private static boolean parseConfigStream(InputStream config) {
        boolean success = true;
        try {
            ConfigParser cp = new ConfigParser(config);
            // Replaces any earlier Settings on the shared instance, so every later
            // getInstance().getSettings() call sees this value.
            getInstance().setSettings(cp.getSettings());
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Loads the user-data XML with the same copy-then-parse steps as loadOmniflowConfig and stores
     * the Profile on the instance. It needs appContext from initialize(), and it returns false on
     * any exception.
     */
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
            // The two string arguments only select ConfigParser's profile constructor; the result
            // is read back from its static field, not from this object.
            new ConfigParser(config, "ud", "up");
            getInstance().setProfile(ConfigParser.getProfile());
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Set the text buffers (landscape and portrait logos).
     */
    public void setBuffers(TextBuffers buffers) {
        this.buffers = buffers;
    }

    /**
     * Get the text buffers (landscape and portrait logos).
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
        // Same copy-then-parse steps as loadOmniflowConfig, applied to the logo file whose buffers
        // later come out of getBuffers().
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
            // The second argument only selects ConfigParser's buffer-parsing constructor.
            ConfigParser cp = new ConfigParser(config, "logo");
            getInstance().setBuffers(cp.getBuffers());
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Null until loadUserData() has parsed and stored a profile.
     */
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
