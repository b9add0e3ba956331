/*
 * Installs, reads and checks a signed license kept in one ZooKeeper node for the current service
 * instance. At startup it builds the license parameters from LicenseConfig and gets a
 * LicenseManager. Unless checks are ignored, it then starts a LicenseButler that calls verify()
 * every minute. install and verify both require the license's MAC list to contain this host's MAC
 * and its service list to contain this service; verify also enforces the node limit. getLicense
 * returns a short trial license when nothing valid can be read. encode and decode wrap license
 * bytes with DES, using CERT as the key.
 */
package com.seltetix.msre.guardian.guarder;

import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.encrypt.Base64Coder;
import com.seltetix.msre.common.encrypt.DESEncrptor;
import com.seltetix.msre.common.encrypt.Encryptor;
import com.seltetix.msre.common.enums.SeltetixConfig;
import com.seltetix.msre.common.enums.LicenseCatalog;
import com.seltetix.msre.common.model.GenericResult;
import com.seltetix.msre.common.model.License;
import com.seltetix.msre.common.model.Result;
import com.seltetix.msre.guardian.client.ZooKeeperConnector;
import com.seltetix.msre.guardian.core.CurrentService;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import java.net.SocketException;
import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.annotation.PreDestroy;

import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component("licenseService")
public class LicenseService implements InitializingBean {

    /**
     * The same path is written by install and read by getLicenseData, so both must keep using this
     * one constant.
     */
    private static final String LICENSE_PATH = SeltetixConfig.License.getZkPath();  // 前置节点

    /**
     * Replaced at class load by its Base64-decoded form, which encode and decode use as the DES
     * key; if decoding throws, the encoded text stays and the error is logged.
     */
    public static String CERT = "TG92ZWluQko2NjY=";  // 系统固化证书

    private LicenseParam licenseParam = null; // license param

    /**
     * Stays null when the ignore flag is set, which is why destroy checks for null.
     */
    private LicenseButler licenseButler = null; // 证书管家: 定时校验证书

    /**
     * Assigned only in afterPropertiesSet, so every method that verifies license data depends on
     * that having run first.
     */
    private LicenseManager licenseManager = null; // LicenseManager.

    private static Logger logger = LoggerFactory.getLogger(LicenseService.class);

    @Autowired
    private LicenseConfig licenseConfig;  // inject license config

    @Autowired
    private CurrentService currentService; // inject current service instance

    @Autowired
    private ZooKeeperConnector connector; // inject connector

    private static Encryptor encryptor = new DESEncrptor(); // default security encryptor

    static {
        try {
            CERT = new String(Base64Coder.decode(CERT.toCharArray()));
        } catch (Exception e) {
            logger.error("system init exception!", e);
        }
    }

    /**
     * 证书上传
     */
    public Result install(byte[] data) {
        // Any failed assertion or verification error lands in the catch, and the result carries
        // the exception message.
        try {
            Assert.notNull(data, "证书内容为空！");
            licenseManager.verify(data);
            LicenseContent licenseContent = licenseManager.verify(data);
            Assert.notNull(licenseContent.getExtra(), "证书信息缺失！");
            License license = JSONObject.parseObject((String) licenseContent.getExtra(), License.class);
            // An empty address list rejects every node; getMac upper-cases the MAC and uses
            // colons, so the listed addresses must be written the same way.
            if (license.getAddress().isEmpty() || !license.getAddress().contains(getMac())) {
                logger.error("current node mac [{}] is not permitted in list [{}]!", getMac(), license.getAddress().toString());
                return Result.FAILED("当前节点MAC地址不匹配!");
            }
            if(!license.getService().contains(currentService.getService().getName())){
                logger.error("current service [{}] is not permitted in list [{}]", currentService.getService().getName(), license.getService().toString());
                return Result.FAILED("当前服务名称不匹配!");
            }
            // 把证书存储到zookeeper中
            connector.createIfAbsent(LICENSE_PATH,null, CreateMode.PERSISTENT);
            connector.setData(LICENSE_PATH, data);
            return Result.SUCCESS("证书安装成功！");
        } catch (Exception e) {
            logger.error("license install failed!", e);
            return Result.FAILED(e.getMessage());
        }
    }

    /**
     * verify license from zk
     */
    public Result verify() {
        // Skips every check, including for callers other than the butler, whenever ignore is set.
        if (licenseConfig.isIgnore()) { // 忽略证书校验
            return Result.SUCCESS("忽略证书验证");
        }
        try {
            byte[] licenseData = getLicenseData();
            Assert.notNull(licenseData, "证书为空！");
            // Missing data or content the license manager rejects throws here and comes back as
            // FAILED, which the butler counts as one failure.
            LicenseContent licenseContent = licenseManager.verify(licenseData);
            Assert.notNull(licenseContent.getExtra(), "证书信息缺失！");
            Integer currentNode = currentService.getCurrentNode();// 当前服务的节点
            License license = JSONObject.parseObject((String) licenseContent.getExtra(), License.class);
            // The node limit is inclusive: a limit of 3 accepts current node 3 and rejects node 4.
            if (license.getNode() < currentNode) {
                logger.error("current node amount is overcome license limit !");
                return Result.FAILED("当前节点数超过License限制!");
            }
            if (license.getAddress().isEmpty() || !license.getAddress().contains(getMac())) {
                logger.error("current node mac [{}] is not permitted in list [{}]!", getMac(), license.getAddress().toString());
                return Result.FAILED("当前节点MAC地址不匹配!");
            }
            if(!license.getService().contains(currentService.getService().getName())){
                logger.error("current service is not permitted !");
                return Result.FAILED("当前服务不在License允许范围!");
            }
            return Result.SUCCESS("证书校验成功!");
        } catch (Exception e) {
            logger.error("license validate failed!");
            return Result.FAILED(e.getMessage());
        }
    }

    /**
     * get current license
     */
    public License getLicense(){
        // Never throws: any problem reading or parsing the stored license yields the trial license
        // built below.
        License license = null;
        try {
            LicenseContent licenseContent = convert(getLicenseData());
            Assert.notNull(licenseContent, "证书缺失！");
            Assert.notNull(licenseContent.getExtra(), "证书内容缺失！");
            license = JSONObject.parseObject((String) licenseContent.getExtra(), License.class);
            // Falls back to the certificate's own end date when the JSON extra carries no expiry
            // date.
            if(null == license.getExpireDate()){
                license.setExpireDate(licenseContent.getNotAfter());
            }
        } catch (Exception e) {
            logger.error("get license content error!");
            // 默认试用证书
            license = new License();
            // The trial allows 24 nodes and expires three hours from now; for example, 22:30
            // becomes 01:30 the next day.
            license.setNode(24);
            license.setCatalog(LicenseCatalog.Free);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, 3);
            license.setExpireDate(calendar.getTime());
        }
        return license;
    }

    /**
     * verify license
     */
    public Result verify(byte[] license) {
        // Checks only that the bytes pass the license manager and fall within the date window;
        // MAC, service and node limits are not checked here.
        try {
            LicenseContent licenseContent = convert(license);
            Assert.notNull(licenseContent, "证书格式不正确！");
            return compareDate(licenseContent);
        } catch (Exception e) {
            logger.error("license validate error!");
            return Result.FAILED("证书格式不正确!!");
        }
    }

    /**
     * 获取证书，校验证书有效性
     */
    private LicenseContent convert(byte[] license) {
        try {
            Assert.notNull(license, "证书内容为空!");
            Assert.isTrue(license.length > 0, "证书长度为空!");
            // Exceptions are swallowed and null is returned, so callers must assert on the result.
            return licenseManager.verify(license);
        } catch (Exception e) {
            logger.error("证书格式校验失败!");
            return null;
        }
    }

    /**
     * 比较证书时间有效性
     */
    private Result compareDate(LicenseContent licenseContent) {
        Calendar calendar = Calendar.getInstance();
        // A null bound is treated as open; with notAfter at noon, a call at 12:01 fails and a call
        // at 11:59 passes.
        if ((null != licenseContent.getNotAfter() && calendar.getTime().after(licenseContent.getNotAfter())) ||
                (null != licenseContent.getNotBefore() && calendar.getTime().before(licenseContent.getNotBefore()))) {
            return Result.FAILED("证书已经失效！");
        }
        return Result.SUCCESS("证书格式正确！");
    }

    /**
     * encode
     */
    public Result encode(byte[] license) {
        try {
            // On success the payload is the Base64 text of the encrypted bytes; a null from the
            // encryptor counts as failure.
            byte[] maskBytes = encryptor.encrypt(license, CERT);
            if (null == maskBytes) {
                return Result.FAILED("证书加密失败！");
            }
            return Result.SUCCESS(Base64Coder.encode(maskBytes));
        } catch (Exception e) {
            logger.error("证书加密异常！", e);
            return Result.FAILED("证书加密失败！");
        }
    }

    /**
     * decode
     */
    public GenericResult<byte[]> decode(String licenseMask) {
        try {
            // Reverses encode: Base64-decode, then decrypt with CERT; a null mask throws and is
            // returned as a failed result.
            byte[] buffer = encryptor.decrypt(Base64Coder.decode(licenseMask.toCharArray()), CERT);
            if (null == buffer) {
                return new GenericResult<byte[]>(false, "证书解密失败！");
            }
            return new GenericResult<byte[]>(true, "success", buffer);
        } catch (Exception e) {
            logger.error("证书解密失败！", e);
            return new GenericResult<byte[]>(false, "证书解密失败！");
        }
    }

    /**
     * before destroy
     */
    @PreDestroy
    public void destroy() {
        if (null != licenseButler) {
            // Clearing the running flag lets the butler's loop end without calling System.exit.
            licenseButler.switchOff();
        }
    }

    /**
     * 获取证书
     */
    public byte[] getLicenseData() throws Exception {
        return connector.getByteData(LICENSE_PATH);
    }

    /**
     * 初始化证书参数
     */
    private void initLicenseParam() {
        Preferences preference = Preferences.userNodeForPackage(LicenseService.class);
        CipherParam cipherParam = new DefaultCipherParam(licenseConfig.getStorePasswd());
        // Only the public key store is configured, and no key password is passed.
        KeyStoreParam privateStoreParam = new DefaultKeyStoreParam(LicenseService.class,
                licenseConfig.getPublicStore(), licenseConfig.getPublicAlias(),
                licenseConfig.getStorePasswd(), null);
        licenseParam = new DefaultLicenseParam(licenseConfig.getLicenseSubj(),
                preference, privateStoreParam, cipherParam);
    }


    /**
     * afterPropertiesSet
     */
    public void afterPropertiesSet() throws Exception {
        // The parameters must exist before the manager, and the manager must exist before the
        // butler starts, since the butler's first check calls verify.
        initLicenseParam();
        this.licenseManager = ManagerHolder.getLicenseManager(licenseParam);
        if (licenseConfig.isIgnore()) {
            return;
        }
        // The butler gets the current Service so it can log its name and instance and update its
        // remaining valid count.
        licenseButler = new LicenseButler(this,currentService.getService()); // start butler thread model
        licenseButler.start();
    }

    /**
     * get mac address of current service instance
     */
    private String getMac() {
        try {
            // Normalizes to upper-case with colons, so "0a-1b-2c-3d-4e-5f" becomes
            // "0A:1B:2C:3D:4E:5F"; a SocketException yields null.
            String mac = MacComparator.getMacByIp(currentService.getHost());
            if (mac.contains("-")) {
                mac = mac.replace("-", ":");
            }
            return mac.toUpperCase();
        } catch (SocketException e) {
            logger.error("get mac of current service exception !", e);
        }
        return null;
    }

    public LicenseConfig getLicenseConfig() {
        return licenseConfig;
    }

    /**
     * These setters allow the injected collaborators to be replaced outside Spring's field
     * injection.
     */
    public void setLicenseConfig(LicenseConfig licenseConfig) {
        this.licenseConfig = licenseConfig;
    }

    public CurrentService getCurrentService() {
        return currentService;
    }

    public void setCurrentService(CurrentService currentService) {
        this.currentService = currentService;
    }

    public ZooKeeperConnector getConnector() {
        return connector;
    }

    public void setConnector(ZooKeeperConnector connector) {
        this.connector = connector;
    }
}
