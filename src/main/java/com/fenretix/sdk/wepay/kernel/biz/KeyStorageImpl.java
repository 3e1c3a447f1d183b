/*
 * Stores and loads a private-key file for each wallet, caches the file's bytes in memory, and
 * supplies device facts (name, Android ID, OS and SDK version, root check) and request ids. One
 * instance, held by the nested Helper, keeps the current wallet in mWalletIdDelegate, and setting
 * that wallet can load its key bytes into CACHE_MAP and refresh the tracking services. Key paths
 * are built from HMACs of merchant id, wallet id and Android ID, and a legacy-location file is
 * preferred whenever one exists. savePfx writes through createKeyFile, reloads the bytes into the
 * cache, and writes a second copy to the internal-storage path when the first file is not under
 * internal storage.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.fenretix.crypto.EhkJNI;
import com.fenretix.permissions.Permission;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.tracker.NetworkBehaviorTrackService;
import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.kernel.storage.WbxStorage;
import com.fenretix.sdk.wepay.kernel.storage.WbxStorageType;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;
import com.fenretix.sdk.wepay.utlis.FileUtils;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.result.Either;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class KeyStorageImpl implements KeyStorage {

    /**
     * Wallets found to have no legacy key file; the legacy lookup is skipped for them only.
     */
    private final Set<WalletPairBO> mNoOldPfxWallets = new HashSet<>();
    /**
     * sRequestId is the id handed out by getRequestId, and lastRequestId records the last one that
     * method generated itself, so the two are compared to tell a generated id from one given
     * through setRequestId.
     */
    private String sRequestId = StringX.empty();
    private String lastRequestId = StringX.empty();
    /**
     * Static, so the clear-and-retry in createKeyFile is allowed once for all instances until some
     * file creation succeeds again.
     */
    private static final AtomicBoolean mAtomicClearStorageFlag = new AtomicBoolean(false);
    /**
     * Key bytes per wallet, looked up by equals/hashCode; a value can be null when
     * loadPfxFileToBytes failed to read, so containsKey and get != null mean different things
     * here.
     */
    private final Map<WalletPairBO, byte[]> CACHE_MAP = new HashMap<>();
    /**
     * Built while the singleton is constructed, so WbxContext must already have an application
     * context when getInstance is first called.
     */
    private final SharedPreferences sp = getContext()
            .getSharedPreferences("ENABLE_CERT", Context.MODE_PRIVATE);
    /**
     * The status is read from the "ENABLE_CERT" preferences with a default of true, every change
     * is accepted, and each new value is written back with apply().
     */
    private final Delegates<Boolean> mEnableCertDelegate = new Delegates<>(
            () -> sp.getBoolean("STATUS", true),
            (bool, newValue) -> true,
            (bool, newValue) -> sp.edit()
                    .putBoolean("STATUS", newValue)
                    .apply()
    );
    /**
     * The Android ID is queried once and then reused; it feeds both the key file names and
     * getDeviceNumber.
     */
    private final Lazy<String> mAndroidIdLazy = new Lazy<>(() -> Settings.Secure.getString(
            WbxContext.getInstance().getApplicationContext().getContentResolver(),
            Settings.Secure.ANDROID_ID
    ));

    /**
     * Starts at WalletPairBO.NULLABLE; the callback gets the old and new wallet and only acts when
     * the new one is real and already has a key file on disk.
     */
    private final Delegates<WalletPairBO> mWalletIdDelegate = new Delegates<>(
            WalletPairBO.NULLABLE,
            (oldValue, newValue) -> {
                // Wallets are compared by reference here, so passing the same wallet object again
                // only does work if nothing is cached for it yet.
                if (newValue != null
                        && newValue != WalletPairBO.NULLABLE
                        && KeyStorage.getInstance().checkPfx(newValue)
                        && (oldValue != newValue || !CACHE_MAP.containsKey(newValue))
                ) {
                    // A non-null cached value means the bytes are already loaded, so only the
                    // tracker configuration is refreshed.
                    if (CACHE_MAP.get(newValue) != null) {
                        refreshTrackService();
                    } else {
                        // fetchPfx loads the file of whatever wallet the delegate currently holds,
                        // not newValue itself; on success the bytes are cached under newValue.
                        KeyStorage.getInstance()
                                .fetchPfx()
                                .doIfRight(bytes -> {
                                    CACHE_MAP.put(newValue, bytes);
                                    refreshTrackService();
                                });
                    }
                }
            }
    );

    /**
     * Private so the only instance is the one Helper creates.
     */
    private KeyStorageImpl() {
    }

    /**
     * Returns the compat key file, creating it empty if it is missing. On an IOException the first
     * failure clears WbxStorage and retries once; the static flag stops further recursion until a
     * later creation succeeds and resets it.
     */
    private File createKeyFile(WalletPairBO walletId) {
        File mKeyFile = getPfxFileCompat(walletId);
        if (mKeyFile != null && !mKeyFile.exists()) {
            try {
                mKeyFile.createNewFile();
                mAtomicClearStorageFlag.set(false);
            } catch (IOException e) {
                if (!mAtomicClearStorageFlag.getAndSet(true)) {
                    PLogUtil.w("Clear the storage directory and try again");
                    WbxStorage.getInstance().clear();
                    return createKeyFile(walletId);
                }
                PLogUtil.w("", e);
            }
        }
        return mKeyFile;
    }

    private Context getContext() {
        return WbxContext.getInstance().getApplicationContext();
    }

    public static KeyStorage getInstance() {
        return Helper.INSTANCE;
    }

    /**
     * Same layout as getPfxFileCompat but rooted in the internal-storage documents directory; a
     * legacy file still wins if one is found.
     */
    private File getNewPfxFile(WalletPairBO walletId) {
        if (walletId == WalletPairBO.NULLABLE) {
            return null;
        }
        // 是否存在旧版本的证书文件
        if (!mNoOldPfxWallets.contains(walletId)) {
            // A wallet is added to mNoOldPfxWallets only after a failed lookup, so each wallet
            // without a legacy file costs one filesystem check.
            File oldPfxFile = getOldPfxFile(walletId);
            if (oldPfxFile != null) {
                return oldPfxFile;
            }
            mNoOldPfxWallets.add(walletId);
        }
        // .keyStore/
        String mKeyStoreDir = ".keyStore/";
        // hmac(merchantId) "/" hmac(walletId)
        mKeyStoreDir += EhkJNI.hmac(walletId.getMerchantId()) + "/" + EhkJNI.hmac(walletId.getWalletId());
        // mkdirs creates the merchant and wallet directories up front, so the returned file can be
        // created or written directly.
        File mHmacKeyStoreDir = new File(WbxStorage.getInstance().getInternalStorageParentFile(WbxStorageType.DIRECTORY_DOCUMENTS), mKeyStoreDir);
        mHmacKeyStoreDir.mkdirs();
        // hmac(AndroidId)
        String mHmacFileName = EhkJNI.hmac(mAndroidIdLazy.getValue());
        File mHmacPfxKeyFile = new File(mHmacKeyStoreDir, mHmacFileName);
        DebugLogUtils.d("PrivateKey Internal File: " + mHmacPfxKeyFile);
        return mHmacPfxKeyFile;
    }

    /**
     * Looks in the legacy location and returns null unless both the directory and the file already
     * exist, so it never creates anything.
     */
    private File getOldPfxFile(WalletPairBO walletId) {
        if (walletId == WalletPairBO.NULLABLE) {
            return null;
        }
        // .keyStore/
        String mStoreDir = ".keyStore/";
        // hmac("pay_sdk") hmac("wallet_%s_sdk", walletId)
        mStoreDir += EhkJNI.hmac("pay_sdk") + EhkJNI.hmac(String.format("wallet_%s_sdk", walletId.getWalletId()));
        File mHmacStoreDir = new File(WbxStorage.getInstance().getStorageParentFileCompat(WbxStorageType.DIRECTORY_DOCUMENTS), mStoreDir);
        // Checking the directory first avoids building the Android ID HMAC name when the whole
        // legacy tree is absent.
        if (!mHmacStoreDir.exists()) {
            return null;
        }
        // hmac(5upay_%ssdk, AndroidId)
        String mHmacFileName = EhkJNI.hmac(String.format("5upay_%ssdk", mAndroidIdLazy.getValue()));
        File mHmacPfxKeyFile = new File(mHmacStoreDir, mHmacFileName);
        if (!mHmacPfxKeyFile.exists()) {
            return null;
        }
        DebugLogUtils.d("Old PrivateKey File: " + mHmacPfxKeyFile);
        return mHmacPfxKeyFile;
    }

    /**
     * Main path used by check, fetch, save and delete: the legacy file if present, otherwise a
     * file named by the Android ID HMAC under the merchant and wallet HMAC directories of the
     * compat documents root.
     */
    private File getPfxFileCompat(WalletPairBO walletId) {
        if (walletId == WalletPairBO.NULLABLE) {
            return null;
        }

        // 是否存在旧版本的证书文件
        if (!mNoOldPfxWallets.contains(walletId)) {
            File oldPfxFile = getOldPfxFile(walletId);
            if (oldPfxFile != null) {
                return oldPfxFile;
            }
            mNoOldPfxWallets.add(walletId);
        }

        // .keyStore/
        String mKeyStoreDir = ".keyStore/";
        // hmac(merchantId) "/" hmac(walletId)
        mKeyStoreDir += EhkJNI.hmac(walletId.getMerchantId()) + "/" + EhkJNI.hmac(walletId.getWalletId());
        File mHmacKeyStoreDir = new File(WbxStorage.getInstance().getStorageParentFileCompat(WbxStorageType.DIRECTORY_DOCUMENTS), mKeyStoreDir);
        mHmacKeyStoreDir.mkdirs();
        // hmac(AndroidId)
        String mHmacFileName = EhkJNI.hmac(mAndroidIdLazy.getValue());
        File mHmacPfxKeyFile = new File(mHmacKeyStoreDir, mHmacFileName);
        DebugLogUtils.d("PrivateKey Compat File: " + mHmacPfxKeyFile);
        return mHmacPfxKeyFile;
    }

    /**
     * Reads the whole file into a buffer sized from File.length(); on an IOException the buffer is
     * returned as allocated, or null if the stream could not be opened.
     */
    private byte[] loadPfxFileToBytes(File pfxFile) {
        FileInputStream fis = null;
        byte[] pfxBytes = null;
        try {
            pfxBytes = new byte[(int) pfxFile.length()];
            fis = new FileInputStream(pfxFile);
            //read file into bytes[]
            fis.read(pfxBytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(fis);
        }

        // The bytes are cached under the current wallet, whichever file was passed in.
        CACHE_MAP.put(mWalletIdDelegate.getValue(), pfxBytes);

        return pfxBytes;
    }

    private void refreshTrackService() {
        // 刷新埋点服务配置
        UserBehaviorTrackService.refreshConfigOfTracker();
        NetworkBehaviorTrackService.refreshConfigOfTracker();
    }

    /**
     * Succeeds only if the current wallet's file exists and its bytes are already in CACHE_MAP;
     * getPfxBytes reads the cache only, so a file that was never fetched also yields
     * FetchPrivateKeyError.
     */
    @Override
    public Either<Failure, File> checkPfx() {
        File p12Pfx = getPfxFileCompat(mWalletIdDelegate.getValue());
        boolean existsPfx = p12Pfx != null && p12Pfx.exists();
        // existsPfx = true，但是 getPfxBytes 返回 null，文件可能损坏
        if (existsPfx && getPfxBytes() == null) {
            existsPfx = false;
        }
        return existsPfx ? new Either.Right<>(p12Pfx) : new Either.Left<>(new Failure.FetchPrivateKeyError());
    }

    /**
     * Checks only that the file exists, with no cache lookup and no read, which is why the wallet
     * delegate can call it before any bytes are loaded.
     */
    @Override
    public boolean checkPfx(WalletPairBO walletId) {
        File p12Pfx = getPfxFileCompat(walletId);
        return p12Pfx != null && p12Pfx.exists();
    }

    /**
     * Removing the cache entry before resetting the wallet matters, since afterwards getValue()
     * would return NULLABLE and the entry would stay.
     */
    @Override
    public void clearCache() {
        sRequestId = StringX.empty();
        CACHE_MAP.remove(mWalletIdDelegate.getValue());
        mWalletIdDelegate.setValue(WalletPairBO.NULLABLE);
    }

    @Override
    public Map<String, Object> deleteCer(WalletPairBO walletId) {
        // Reference comparison: the cache entry is dropped only when the exact current wallet
        // object is passed in.
        if (mWalletIdDelegate.getValue() == walletId) {
            CACHE_MAP.remove(mWalletIdDelegate.getValue());
        }
        File p12Pfx = getPfxFileCompat(walletId);
        // The pairs are built in order, so existCer is checked after the delete attempt and is
        // false once delResult is true.
        return MapX.toMap(
                new Pair<>("delResult", p12Pfx != null && p12Pfx.delete()),
                new Pair<>("cerFile", p12Pfx != null ? p12Pfx.getParent() : ""),
                new Pair<>("existCer", p12Pfx != null && p12Pfx.exists())
        );
    }

    @Override
    public boolean enableCert() {
        return mEnableCertDelegate.getValue();
    }

    /**
     * A missing file gives SavePrivateKeyPathError, and a failed read gives FetchPrivateKeyError;
     * a successful read also fills the cache through loadPfxFileToBytes.
     */
    @Override
    public Either<Failure, byte[]> fetchPfx() {
        File p12Pfx = getPfxFileCompat(mWalletIdDelegate.getValue());
        if (null == p12Pfx || !p12Pfx.exists()) {
            return new Either.Left<>(new Failure.SavePrivateKeyPathError());
        }
        byte[] bytes = loadPfxFileToBytes(p12Pfx);
        if (bytes == null) {
            return new Either.Left<>(new Failure.FetchPrivateKeyError());
        }
        return new Either.Right<>(bytes);
    }

    /**
     * Fallback chain: system "bluetooth_name", then the adapter name, then Build.MODEL, then
     * "UNKNOWN". On API 31+ the adapter is asked only when the permission-rationale check passes.
     * An adapter that refuses for want of the Bluetooth permission counts as giving no name.
     */
    @Override
    public String getDeviceName() {
        String deviceName = Settings.System.getString(getContext().getContentResolver(), "bluetooth_name");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionSettings.INSTANCE.shouldShowRequestPermissionRationale(getContext(), Collections.singletonList(Permission.BLUETOOTH_CONNECT)) && TextUtils.isEmpty(deviceName)) {
                    deviceName = BluetoothAdapter.getDefaultAdapter().getName();
                }
            } else {
                deviceName = TextUtils.isEmpty(deviceName) ? BluetoothAdapter.getDefaultAdapter().getName() : deviceName;
            }
        } catch (SecurityException e) {
            // Without the Bluetooth permission the adapter name can't be read; Build.MODEL follows.
        }
        deviceName = TextUtils.isEmpty(deviceName) ? Build.MODEL : deviceName;
        deviceName = TextUtils.isEmpty(deviceName) ? "UNKNOWN" : deviceName;
        // The loop ends at the first non-space character, so isBlanksOnly stays true only when
        // every character is ' '; "   " becomes "UNKNOWN", while " Pixel" is returned as it is.
        char[] deviceNameChars = deviceName.toCharArray();
        boolean isBlanksOnly = true;
        for (char ch : deviceNameChars) {
            isBlanksOnly = ' ' == ch;
            if (!isBlanksOnly) {
                break;
            }
        }
        return isBlanksOnly ? "UNKNOWN" : deviceName;
    }

    @Override
    public String getDeviceNumber() {
        return mAndroidIdLazy.getValue();
    }

    @Override
    public String getOSVersion() {
        return "android-" + Build.VERSION.SDK_INT;
    }

    @Override
    public byte[] getPfxBytes() {
        return CACHE_MAP.get(mWalletIdDelegate.getValue());
    }

    /**
     * An id generated here is always equal to lastRequestId, so the next call makes a fresh one:
     * the first call gives A, the second B. An id set through setRequestId is returned on every
     * call until it is cleared or replaced.
     */
    @Override
    public String getRequestId() {
        if (TextUtils.isEmpty(this.sRequestId) || this.lastRequestId.equals(this.sRequestId)) {
            this.sRequestId = KeyStorage.getRandomRequestId();
            this.lastRequestId = this.sRequestId;
        }
        return this.sRequestId;
    }

    /**
     * Builds "a-p-c-" plus the SDK version plus an optional client part; with SDK "1.2.0" and
     * meta-data "3.0" the result is "a-p-c-1.2.0/a-i-c-3.0". If the meta-data is absent or
     * unreadable, the client part is empty.
     */
    @Override
    public String getVersion() {
        // basic info
        String sdkVersion = ServiceManager.getBizApi().getSdkVersion();
        Context context = getContext();
        // integration version from the host app's meta-data
        String clientVersion = StringX.empty();
        try {
            clientVersion = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData
                    .getString("com.payeasenet.sdk.integrations.VERSION_NAME", StringX.empty());
            if (!TextUtils.isEmpty(clientVersion)) {
                clientVersion = "/a-i-c-" + clientVersion;
            }
        } catch (Exception e) {
            PLogUtil.w(e.getMessage());
        }
        // result
        return String.format(
                Locale.CHINA,
                "a-p-%s-%s%s",
                "c",
                sdkVersion,
                clientVersion
        );
    }

    @Override
    public WalletPairBO getWallet() {
        return mWalletIdDelegate.getValue();
    }

    /**
     * Only the two fixed su paths are probed, and the first one that exists decides the result.
     */
    @Override
    public boolean isRoot() {
        if (new File("/system/bin/su").exists()) {
            return checkRunCommandSudo("/system/bin/su");
        }

        if (new File("/system/xbin/su").exists()) {
            return checkRunCommandSudo("/system/xbin/su");
        }

        return false;
    }

    /**
     * The class lock covers creation, writing and reloading, so concurrent saves do not interleave
     * on the same file. Any exception, or a key file that could not be created, falls through to
     * CreatePrivateKeyFileError.
     */
    @Override
    public Either<Failure, Void> savePfx(String pfx) {
        synchronized (KeyStorageImpl.class) {
            try {
                File cer = createKeyFile(mWalletIdDelegate.getValue());
                if (cer != null && cer.exists()) {
                    File file = FileUtils.saveFile(cer.getPath(), Base64.decode(pfx, 0));
                    if (null == file || !file.exists()) {
                        return new Either.Left<>(new Failure.SavePrivateKeyPathError());
                    }
                    // Reading the file back checks that the write worked and fills the cache; the
                    // put on the next line stores the same bytes again.
                    byte[] keyBytes = loadPfxFileToBytes(cer);
                    CACHE_MAP.put(mWalletIdDelegate.getValue(), keyBytes);
                    // The internal-storage copy is written only after a successful read-back, and
                    // its write result is not checked.
                    if (keyBytes != null && !WbxStorage.getInstance().isInternalStorageParentFile(cer)) {
                        File newFile = getNewPfxFile(mWalletIdDelegate.getValue());
                        if (newFile != null) {
                            FileUtils.saveFile(newFile.getPath(), Base64.decode(pfx, 0));
                        }
                    }
                    if (keyBytes != null) {
                        return new Either.Right<>(null);
                    } else {
                        return new Either.Left<>(new Failure.FetchPrivateKeyError());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Either.Left<>(new Failure.CreatePrivateKeyFileError());
    }

    @Override
    public void setEnableCert(boolean enable) {
        mEnableCertDelegate.setValue(enable);
    }

    @Override
    public void setRequestId(String requestId) {
        sRequestId = requestId;
    }

    @Override
    public void setWallet(WalletPairBO walletId) {
        mWalletIdDelegate.setValue(walletId);
    }

    /**
     * Runs "ls -l" on the path and reads the first output line; a character at index 3 of 's' or
     * 'x' counts as root. For example, "-rwsr-xr-x" gives 's', so it returns true.
     */
    private boolean checkRunCommandSudo(String path) {
        boolean isRoot = false;
        Process process = null;
        BufferedReader in = null;
        InputStreamReader inputStreamReader = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            inputStreamReader = new InputStreamReader(process.getInputStream());
            in = new BufferedReader(inputStreamReader);
            String str = null;
            if ((str = in.readLine()) != null) {
                if (TextUtils.isEmpty(str) || str.length() < 4) {
                    return false;
                }
                char flag = str.toCharArray()[3];
                if ('s' == flag || 'x' == flag) {
                    isRoot = true;
                }
            }
            return isRoot;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            ObjectX.autoClose(in, inputStreamReader, process);
        }
    }

    /**
     * Holder class: INSTANCE is built when Helper is first loaded, on the first getInstance call,
     * and class loading makes that happen only once.
     */
    public static final class Helper {
        private static final KeyStorage INSTANCE = new KeyStorageImpl();

        private Helper() {
        }
    }
}
