/*
 * Defines fixed string labels for screens and on-screen elements, grouped under Chinese section
 * comments. Most labels have the shape screen prefix, underscore, element suffix, built either by
 * concatenating an ELEMENT_SCREEN_* constant or by writing the whole text as a literal. The
 * interface has no methods or state. Its fields are implicitly public static final compile-time
 * constants, so their text is inlined into each class that reads them, and changing a value means
 * recompiling those classes.
 */
package com.brivatia.sunlogin.entity;

public interface SensorElement {

    //登录注册
    String ELEMENT_SCREEN_LOGIN_REGISTER = "登录注册";
    /**
     * Concatenation yields "登录注册_界面"; the other login/register labels follow the same
     * prefix-underscore-suffix shape.
     */
    String ELEMENT_LOGIN_REGISTER_VIEW = ELEMENT_SCREEN_LOGIN_REGISTER + "_界面";
    String ELEMENT_LOGIN_REGISTER_LOGIN = ELEMENT_SCREEN_LOGIN_REGISTER + "_登录";
    String ELEMENT_LOGIN_REGISTER_REGISTER = ELEMENT_SCREEN_LOGIN_REGISTER + "_注册";
    String ELEMENT_LOGIN_REGISTER_FORGOT = ELEMENT_SCREEN_LOGIN_REGISTER + "_忘记密码";
    String ELEMENT_LOGIN_REGISTER_PASSWORD = ELEMENT_SCREEN_LOGIN_REGISTER + "_显示密码";
    String ELEMENT_LOGIN_REGISTER_SWITCH = ELEMENT_SCREEN_LOGIN_REGISTER + "_切换到注册";
    String ELEMENT_LOGIN_REGISTER_POLICY = ELEMENT_SCREEN_LOGIN_REGISTER + "_查看协议";
    //主界面
    String ELEMENT_SCREEN_MAIN = "主界面";
    /**
     * Despite its SCREEN name this uses the main-screen prefix, giving "主界面_识别码/验证码", the only
     * label here that contains a slash.
     */
    String ELEMENT_SCREEN_FASTCODE = ELEMENT_SCREEN_MAIN + "_识别码/验证码";
    String ELEMENT_MAIN_FASTCODE_PASSCODE_EDIT = ELEMENT_SCREEN_MAIN + "_验证码_编辑";
    String ELEMENT_MAIN_FASTCODE_PASSCODE_HIDE = ELEMENT_SCREEN_MAIN + "_验证码_掩藏";
    String ELEMENT_MAIN_FASTCODE_COPY = ELEMENT_SCREEN_MAIN + "_识别码_复制";
    String ELEMENT_MAIN_UUPRO_POPUP = ELEMENT_SCREEN_MAIN + "_uupro浮窗";
    String ELEMENT_MAIN_RENEW = ELEMENT_SCREEN_MAIN + "_续费";
    String ELEMENT_MAIN_HELP = ELEMENT_SCREEN_MAIN + "_帮助";
    String ELEMENT_MAIN_GUIDE = ELEMENT_SCREEN_MAIN + "_教程";
    /**
     * Gives "主界面_截屏_权限", which is the text of ELEMENT_SCREEN_SNAPSHOT at the end of the interface
     * plus one more suffix.
     */
    String ELEMENT_MAIN_SNAPSHOT = ELEMENT_SCREEN_MAIN + "_截屏_权限";
    //远控
    String ELEMENT_SCREEN_DESKTOP_VIEW = "主界面_远程桌面";
    /**
     * Disconnect labels use the remote feature name as their prefix rather than the main-screen
     * prefix.
     */
    String ELEMENT_MAIN_DISCONNECTED_VIEW = "远程桌面_断开";

    String ELEMENT_SCREEN_CAMERA = "主界面_远程摄像头";
    String ELEMENT_MAIN_DISCONNECTED_CAMERA = "远程摄像头_断开";

    String ELEMENT_SCREEN_FILE = "主界面_远程文件";
    String ELEMENT_MAIN_DISCONNECTED_FILE = "远程文件_断开";

    String ELEMENT_SCREEN_DESKTOP_CONTROL = "主界面_远程控制";
    String ELEMENT_MAIN_DISCONNECTED_CONTROL = "远程控制_断开";
    //侧滑菜单
    String ELEMENT_SCREEN_MENU = "菜单栏";
    String ELEMENT_MAIN_RENAME = ELEMENT_SCREEN_MENU + "_修改设备名";
    String ELEMENT_MAIN_AUTO_FLOW = ELEMENT_SCREEN_MENU + "_省流量模式";
    String ELEMENT_MAIN_AUTO_FLOW_OPEN = ELEMENT_SCREEN_MENU + "_省流量模式_开启";
    String ELEMENT_MAIN_ANTI_SLEEP = ELEMENT_SCREEN_MENU + "_防休眠";
    String ELEMENT_MAIN_ANTI_SLEEP_OPEN = ELEMENT_SCREEN_MENU + "_防休眠_开启";
    String ELEMENT_MAIN_AUTO_START = ELEMENT_SCREEN_MENU + "_自启动";
    String ELEMENT_MAIN_LOG = ELEMENT_SCREEN_MENU + "_主机日志";
    String ELEMENT_MAIN_SECURITY_SETTING = ELEMENT_SCREEN_MENU + "_安全访问设置";
    String ELEMENT_MAIN_IMAGE_SETTING = ELEMENT_SCREEN_MENU + "_图像质量设置";
    String ELEMENT_MAIN_ADVANCE_SETTING = ELEMENT_SCREEN_MENU + "_高级设置";
    String ELEMENT_MAIN_ANCILLARY_SERVICE = ELEMENT_SCREEN_MENU + "_辅助服务";
    String ELEMENT_MAIN_FEEDBACK = ELEMENT_SCREEN_MENU + "_反馈";
    String ELEMENT_MAIN_ABOUT = ELEMENT_SCREEN_MENU + "_关于向日葵";
    String ELEMENT_MAIN_LOGOUT = ELEMENT_SCREEN_MENU + "_退出";
    //辅助服务
    String ELEMENT_SCREEN_ANCILLARY_SERVICE = "辅助服务";
    String ELEMENT_ANCILLARY_SERVICE_SCREENSHOT = ELEMENT_SCREEN_ANCILLARY_SERVICE + "_截屏";
    String ELEMENT_ANCILLARY_SERVICE_CONTROL = ELEMENT_SCREEN_ANCILLARY_SERVICE + "_远程控制";
    //高级设置
    String ELEMENT_SCREEN_ADVANCED_SCREEN = "高级设置_设备屏幕设置";

    String ELEMENT_ADVANCE_USE_INPUT = "设备屏幕设置_强行使用系统输入";
    String ELEMENT_ADVANCE_USE_DEGREE = "设备屏幕设置_强制使用此角度";
    String ELEMENT_ADVANCE_USE_HEIGHT = "设备屏幕设置_强制使用此宽高";
    String ELEMENT_ADVANCE_SCREEN = "高级设置_设备屏幕设置";

    String ELEMENT_SCREEN_ADVANCED_PROCESS = "高级设置_应用进程保护设置";

    String ELEMENT_SCREEN_INSTALL = "安装";
    //关于向日葵
    String ELEMENT_SCREEN_ABOUT = "菜单栏_关于向日葵";

    String ELEMENT_ABOUT_UPGRADE = "关于向日葵_检查更新";
    String ELEMENT_ABOUT_START = "关于向日葵_去评分";
    String ELEMENT_ABOUT_OPEN_WEBSITE = "关于向日葵_打开官网";
    String ELEMENT_ABOUT_USER_POLICY = "关于向日葵_查看用户许可协议";
    String ELEMENT_ABOUT_PRIVATE_POLICY = "关于向日葵_查看隐私政策";
    //安全访问设置
    String ELEMENT_SCREEN_MENU_SECURITY = "菜单栏_安全访问设置";
    String ELEMENT_SECURITY_SECURITY_SETTING = "安全访问设置_安全验证设置";
    String ELEMENT_SECURITY_RESET_PASSWORD = "安全访问设置_重置访问密码";
    String ELEMENT_SECURITY_REFRESH_FASTCODE = "安全访问设置_验证码刷新规则";

    //高级设置
    String ELEMENT_SCREEN_MENU_ADVANCE = "菜单栏_高级设置";
    String ELEMENT_ADVANCE_REMOTE_MODE = "高级设置_远程方式设置";
    /**
     * Shares its suffix with ELEMENT_MAIN_IMAGE_SETTING but not its prefix, so the two labels
     * differ.
     */
    String ELEMENT_ADVANCE_IMAGE = "高级设置_图像质量设置";
    String ELEMENT_ADVANCE_PROCESS = "高级设置_应用进程保护设置";
    //反馈
    String ELEMENT_SCREEN_FEEDBACK = "菜单栏_反馈";
    String ELEMENT_FEEDBACK_SEND = "反馈_发送";
    String ELEMENT_FEEDBACK_CLOSE = "反馈_关闭";
    //主机日志
    String ELEMENT_SCREEN_LOG = "菜单栏_主机日志";
    String ELEMENT_LOG_SEND_EMAIL = "主机日志_邮箱";
    String ELEMENT_LOG_COPY = "主机日志_复制";

    //登陆限制
    String ELEMENT_SCREEN_LOGIN_LIMIT = "登录_限制";
    /**
     * These three labels are built from ELEMENT_SCREEN_LOGIN_REGISTER, not
     * ELEMENT_SCREEN_LOGIN_LIMIT, so this one reads "登录注册_无服务" and shares its prefix with the
     * login/register labels.
     */
    String ELEMENT_LOGIN_LIMIT_NO_SERVICE = ELEMENT_SCREEN_LOGIN_REGISTER + "_无服务";
    String ELEMENT_LOGIN_LIMIT_SERVICE_EXPIRE = ELEMENT_SCREEN_LOGIN_REGISTER + "_服务过期";
    String ELEMENT_LOGIN_LIMIT_HOST_USELESS = ELEMENT_SCREEN_LOGIN_REGISTER + "_主机数已用完";


    //内容
    String ELEMENT_CONTENT_ACCEPT = "允许";
    String ELEMENT_CONTENT_REJECT = "拒绝";
    String ELEMENT_CONTENT_AGREE = "同意";
    String ELEMENT_CONTENT_NOT_AGREE = "不同意";
    String ELEMENT_CONTENT_OPEN = "开启";
    String ELEMENT_CONTENT_CLOSE = "关闭";
    String ELEMENT_CONTENT_CONFIRM = "确认";
    String ELEMENT_CONTENT_CANCEL = "取消";
    String ELEMENT_CONTENT_REFRESH_CONTROL = "每次远控后刷新";
    String ELEMENT_CONTENT_REFRESH_NEVER = "从不刷新";
    String ELEMENT_CONTENT_REFRESH_EVERYDAY = "每日更新";
    String ELEMENT_CONTENT_HIDE_PASSCODE = "密文";
    String ELEMENT_CONTENT_SHOW_PASSCODE = "明文";
    String ELEMENT_CONTENT_HIDE = "隐藏";
    String ELEMENT_CONTENT_SHOW = "展开";
    String ELEMENT_CONTENT_QUALTITY = "质量优先";
    String ELEMENT_CONTENT_SPEED = "速度优先";
    String ELEMENT_CONTENT_BALANCE = "平衡优先";
    String ELEMENT_CONTENT_LOGIN = "登录";
    /**
     * Same text as the suffix of ELEMENT_ABOUT_START.
     */
    String ELEMENT_CONTENT_START = "去评分";
    //uupro
    String ELEMENT_SCREEN_UUPRO = "UUPro";
    String ELEMENT_UUPRO_DISCONNECT = "uupro_断开";
    String ELEMENT_UUPRO_SETTING = "uupro_设置";
    /**
     * Concatenates to "uupro_设置_固件", one level below the settings label.
     */
    String ELEMENT_UUPRO_SETTING_FIRMWARE = ELEMENT_UUPRO_SETTING + "_固件";
    String ELEMENT_UUPRO_HELP = "uupro_使用帮助";
    String ELEMENT_UUPRO_CONNECT_CLIENT = "uupro_连接客户端";
    String ELEMENT_UUPRO_OPERATING_MODE = "uupro_操作模式";
    /**
     * The two mode values carry no prefix, like the content values.
     */
    String ELEMENT_UUPRO_TOUCH_MODE = "触摸模式";
    String ELEMENT_UUPRO_POINTER_MODE = "指针模式";


    String ELEMENT_BUY_UUPRO = "uupro_购买";
    //root
    String ELEMENT_EXECUTE_ROOT = "执行免root操作";
    String ELEMENT_SKIP_ROOT = "跳过免root操作";
    //splash
    String ELEMENT_SPLASH_LOGIN = "安装_启动页进入登录页";

    //免root
    String ELEMENT_SCREEN_ROOT = "免root操作";

    //版本更新弹窗
    String ELEMENT_SETTING_UPGRADE_NOW = "设置_关于_版本更新_立即升级";
    String ELEMENT_SETTING_UPGRADE_CANCEL = "设置_关于_版本更新_暂不升级";

    //截屏
    String ELEMENT_SCREEN_SNAPSHOT = ELEMENT_SCREEN_MAIN + "_截屏";
}
