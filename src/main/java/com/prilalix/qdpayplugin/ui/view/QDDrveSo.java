/*
 * Runs the card-reader session for the plugin as a singleton from getInstance. initADX builds and
 * starts an IQDDriver from QDDriverFactory, then getAdxStatus starts a JNIInterface that sends
 * data notifications back here. startAdxThread reads track data on a background thread, parses the
 * card number and device serial from the hex string, and reports through QDDriveListener messages
 * and setSwipeData. getEncrypt runs a PIN through the same driver, and onDestroy and stopAdxThread
 * shut the drivers down and clear the singleton. Most work is gated by the static isUseQDDrveSo
 * flag, and iQDDriver, jf and instance are static and shared.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.util.Log;

import com.prilalix.adx.QDLinkBase;
import com.prilalix.gxqic.JNIInterface;
import com.prilalix.gxqic.OnRecvDataListener;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.ui.listener.QDDriveListener;
import com.prilalix.qdpayplugin.ui.listener.QDElfinSatatusListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class QDDrveSo  implements OnRecvDataListener {
    /**
     * Last status set by setCurrentDeviceStatus; it starts at 2, the value getAdxStatus also sets.
     */
    private int elflnStatus = 2;


    /**
     * Static and replaced by a new JNIInterface on each getAdxStatus call; onDestroy stops
     * whichever one is current.
     */
    public static JNIInterface jf;
    public  QDLinkBase qdadx;
    private String elfinNum;//刷卡器编号

    private QDDriveListener driveListener;//刷卡器相关信息
    private QDElfinSatatusListener elfinSatatusListener;//刷卡器的状态

    private QDPayPluginActivity mainActivity;
    /**
     * Filled by getInstance and cleared by the shutdown thread that onDestroy starts.
     */
    public static QDDrveSo instance;//当前实体对象
    private int currentAdxType = 0;
    private final int HEADSET_IN = 1;
    private int handsetPlugState = HEADSET_IN;// 耳机插孔状态 默认插入
    /**
     * initADX sets it to true; the swipe thread sets it to false when a read fails or no card
     * number parses.
     */
    private boolean isFirstBrush = true;
    private static String TAG = "System.out";
    public static Boolean isUseQDDrveSo = false;
    /**
     * Written by getSerialNumber to record the layout of the last parsed swipe: 1 for the tagged
     * layout, 0 for the f0f0/f1f1 layout.
     */
    public static   int type=0;

    /**
     * The activity argument is used only when the instance is first created; later calls ignore it
     * and return the existing object.
     */
    public static QDDrveSo getInstance(QDPayPluginActivity mainActivity) {

        if (null == instance) {
            Constants.log("instance==null");
            instance = new QDDrveSo(mainActivity);
        }else {
            Constants.log("instance!=null");
        }
        return instance;
    }

    /**
     * 初始化ADX
     */
    private boolean isInitADX = false;

    /**
     * Must run before startAdxThread or getEncrypt, since both use the static iQDDriver it
     * creates. getAdxStatus runs last, so the status ends at 2 and this object is registered for
     * JNIInterface notifications.
     */
    public void initADX() {
        isInitADX = true;
        onStop = false;
        iQDDriver = QDDriverFactory.getInstance().createIQDDrivce();
        System.out.println("aaaaaaaaaaaaaaa" + Property.ZHONGDUANLEIXING);
        iQDDriver.start(mainActivity);
        isFirstBrush = true;
        getAdxStatus();
    }

    /**
     * Once cleared by notification code 3, S67 reads pass false for ICFirst; nothing in this class
     * sets it back to true.
     */
    public static boolean ICFirst = true;
    /**
     * Timestamp of the latest swipe attempt as 14 digits, yyyyMMddHHmmss, written by each swipe
     * thread.
     */
    public static String datetime = "";
    public void startAdxThread() {
        if(isUseQDDrveSo){
            Constants.d(TAG, "开始线程");
            // No swipe thread is started while the PIN screen is showing.
            if (onPasswordView) {
                Constants.log("当前是在加密界面");
                return;
            }
            Thread adxThread = new Thread() {
                @Override
                public void run() {
                    try {
                        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String datetime = sDateFormat.format(new Date());
                        // Removing the dashes, colons and space turns "yyyy-MM-dd HH:mm:ss" into
                        // 14 digits. substring(2,8) then gives yyMMdd and substring(8,14) gives
                        // HHmmss.
                        datetime  = datetime.replace("-", "").replace(":","").replace(" ", "");
                        QDDrveSo.datetime = datetime;
                        Log.d("222222222222222222222","22222222222222222222");
                        String swipe = "";
                        if (Property.ZHONGDUANLEIXING.equals("S67")) {
                            // The client request type sets the amount and the type code. 601 sends
                            // Constants.payMoney with "00", and 602 sends zero with "31". 604 and
                            // 605 send zero with "31" when payMoney is null or empty, else
                            // payMoney with "00". Any other type leaves swipe "", which ends as
                            // message 3.
                            switch (QDPayPluginApp.app.getClientReqType()){
                                case 601:
                                    swipe = iQDDriver.getTrackData(-1, datetime.substring(2,8), datetime.substring(8, 14), Double.parseDouble(Constants.payMoney), 0.0d, "00", null, null, ICFirst, true);
                                    break;
                                case 602:
                                    swipe = iQDDriver.getTrackData(-1, datetime.substring(2,8), datetime.substring(8, 14), 0.0d, 0.0d, "31", null, null, ICFirst, true);
                                    break;
                                case 604:
                                    if(Constants.payMoney == null||Constants.payMoney.equals(""))
                                    {
                                        swipe = iQDDriver.getTrackData(-1, datetime.substring(2,8), datetime.substring(8, 14), 0.0d, 0.0d, "31", null, null, ICFirst, true);
                                    }else
                                    {
                                        swipe = iQDDriver.getTrackData(-1, datetime.substring(2,8), datetime.substring(8, 14), Double.parseDouble(Constants.payMoney), 0.0d, "00", null, null, ICFirst, true);
                                    }
                                    break;
                                case 605:
                                    if(Constants.payMoney == null||Constants.payMoney.equals(""))
                                    {
                                        swipe = iQDDriver.getTrackData(-1, datetime.substring(2,8), datetime.substring(8, 14), 0.0d, 0.0d, "31", null, null, ICFirst, true);
                                    }else
                                    {
                                        swipe = iQDDriver.getTrackData(-1, datetime.substring(2,8), datetime.substring(8, 14), Double.parseDouble(Constants.payMoney), 0.0d, "00", null, null, ICFirst, true);
                                    }
                                    break;
                            }

                        }
                        else
                        {
                            swipe = iQDDriver.getTrackData1(-1);
                        }
                        Thread.sleep(500);

                        if (Property.ZHONGDUANLEIXING.equals("S67")) {
                            if (swipe != null && !"".equals(swipe)) {
                                // Message 14 goes out as soon as data arrives, before parsing; a
                                // later parse failure then sends 3.
                                setHandleListener(14);
                                // Both parsers read the full string, so they must run before the
                                // next line drops its first four characters; setSwipeData gets the
                                // trimmed string.
                                String strCard = getCardNO(swipe);
                                String ssn = getSerialNumber(swipe);
                                swipe = swipe.substring(4, swipe.length());
                                Log.d("qqqqqqqqqqqqqqqqqqqq", ssn + "");
                                if(ssn!=null && !"".equals(ssn)) {
                                    // Only the last 12 characters of the serial are kept; a
                                    // 20-character serial keeps characters 8 to 19. One shorter
                                    // than 12 makes substring throw, which the catch turns into
                                    // message 3.
                                    ssn = ssn.substring(ssn.length() - 12, ssn.length());
                                    mainActivity.setLastElfinStr(ssn);
                                    if (strCard != null && !"".equals(strCard)) {

                                        if (null != driveListener) {
                                            driveListener.setSwipeData(strCard, ssn, "phoneb", "", "", swipe);
                                        }

                                    } else {
                                        setHandleListener(3);
                                        isFirstBrush = false;
                                    }

                                }else
                                {
                                    setHandleListener(3);
                                }

                            } else {
                                Constants.log("刷卡失败");
                                isFirstBrush = false;
                                setHandleListener(3);
                            }
                        }
                        else
                        {
                            // Unlike the S67 branch, an empty read here sends no message and
                            // leaves isFirstBrush as it is.
                            if (swipe != null && !"".equals(swipe)) {
                                setHandleListener(14);
                                // For these terminals the serial comes from the driver's device
                                // info, not from the swipe data.
                                String strCard = getCardNO1(swipe);
                                String ssn = "";
                                if(iQDDriver.getDeviceInfo()!=null)
                                {
                                    ssn = iQDDriver.getDeviceInfo();
                                }
                                if(ssn!=null && !"".equals(ssn)) {
                                    ssn = ssn.substring(ssn.length() - 12, ssn.length());
                                    mainActivity.setLastElfinStr(ssn);
                                    if (strCard != null && !"".equals(strCard)) {

                                        if (null != driveListener) {
                                            driveListener.setSwipeData(strCard, ssn, "phoneb", "", "", swipe);
                                        }

                                    } else {
                                        setHandleListener(3);
                                        isFirstBrush = false;
                                    }

                                }else
                                {
                                    setHandleListener(3);
                                }

                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        // Any exception while reading or parsing ends as failure message 3. This
                        // covers a non-numeric or null payMoney, a string that is too short, or a
                        // bad length byte.
                        setHandleListener(3);
                    }
                }
            };
            adxThread.start();

        }

    }

    /**
     * Sets status 2 and tells the status listener before the reader is started. The new static
     * JNIInterface gets this object as its receiver for OnRecvDataNotify.
     */
    public void getAdxStatus() {
        if(isUseQDDrveSo){
            Constants.log("设备状态检测方法--开始--handsetPlugState:"
                    + handsetPlugState);
            setCurrentDeviceStatus(2);
            jf =new JNIInterface();
            jf.setOnRecvDataListener(this);
            jf.start(mainActivity);
    }
}

    /**
     * 结束adx线程
     */
    public void stopAdxThread() {

         if(isUseQDDrveSo){
            Constants.d(TAG, "停止线程");
            if (iQDDriver != null) {
                // Only the driver is stopped and handed back to the factory; the static iQDDriver
                // field keeps its reference.
                iQDDriver.stop();
            }
            QDDriverFactory.getInstance().onDestroy();

        }

    }

    public void onDestroy() {

        if(isUseQDDrveSo){
            Constants.log("QDDriveSo  onDestroy");
            // Listeners are cleared first, so callbacks that arrive during shutdown send nothing.
            driveListener = null;
            elfinSatatusListener = null;
            if (jf != null) {
                jf.setOnRecvDataListener(this);
                jf.stop();
            }
            // The driver is stopped and instance cleared on a separate thread, so onDestroy
            // returns at once. A getInstance call in that window still gets the old object.
            new Thread() {

                @Override
                public void run() {
                    if (null != instance) {
                        onStop = true;
                        stopAdxThread();
                        instance = null;
                    }
                }

            }.start();
        }
    }
    public static IQDDriver iQDDriver;
    /**
     * Returns the driver's encrypted form of pwd. It returns "" when the flag is off or the driver
     * call throws, including when initADX has not run and iQDDriver is null.
     */
    public String getEncrypt(String pwd, String aucCardNum, String randomNo,
                             String desc) {
        if(!isUseQDDrveSo){
            return "";
        }
        Constants.log("getEncrypt:");
        try {
            return iQDDriver.getEncData(pwd);
        } catch (Exception e) {

            e.printStackTrace();

        }
        return "";
    }

    private void setCurrentDeviceStatus(int status) {
        if(isUseQDDrveSo){
            Constants.log("设置状态：" + status);
            // The status is stored before the listener is told, so a listener that reads
            // getElflnStatus sees the new value.
            setElflnStatus(status);
            if (null != elfinSatatusListener) {
                elfinSatatusListener.setElfinStatus(status);
            } else {
                Constants.log("elfinSatatusListener==null");
            }
        }
    }

    /**
     * With no drive listener, the message code is dropped.
     */
    private void setHandleListener(int type) {
        if (null != driveListener) {
            driveListener.sendMessage(type);
        }
    }

    public QDDriveListener getDriveListener() {
        return driveListener;
    }

    public void setDriveListener(QDDriveListener driveListener) {
        this.driveListener = driveListener;
    }

    public int getElflnStatus() {
        return elflnStatus;
    }

    public void setElflnStatus(int elflnStatus) {
        this.elflnStatus = elflnStatus;
    }

    public int getCurrentAdxType() {
        return currentAdxType;
    }

    public void setCurrentAdxType(int currentAdxType) {
        this.currentAdxType = currentAdxType;
    }

    public String getElfinNum() {
        return elfinNum;
    }

    public void setElfinNum(String elfinNum) {
        this.elfinNum = elfinNum;
    }

    public int getHandsetPlugState() {
        return handsetPlugState;
    }

    public void setHandsetPlugState(int handsetPlugState) {
        this.handsetPlugState = handsetPlugState;
    }

    public boolean isFirstBrush() {
        return isFirstBrush;
    }

    public void setFirstBrush(boolean isFirstBrush) {
        this.isFirstBrush = isFirstBrush;
    }

    public QDElfinSatatusListener getElfinSatatusListener() {
        return elfinSatatusListener;
    }

    public void setElfinSatatusListener(
            QDElfinSatatusListener elfinSatatusListener) {
        this.elfinSatatusListener = elfinSatatusListener;
    }

    public boolean isInitADX() {
        return isInitADX;
    }

    public void setInitADX(boolean isInitADX) {
        this.isInitADX = isInitADX;
    }

    /**
     * Leaves mainActivity null; getInstance uses the private constructor, which sets it.
     */
    public QDDrveSo() {
    }

    private QDDrveSo(QDPayPluginActivity mainActivity) {
        this.mainActivity = mainActivity;

    }

    private boolean onPasswordView = false;

    public boolean isOnPasswordView() {
        return onPasswordView;
    }

    public void setOnPasswordView(boolean onPasswordView) {
        this.onPasswordView = onPasswordView;
    }

    private boolean onReceiveData = true;

    public boolean isOnReceiveData() {
        return onReceiveData;
    }

    public void setOnReceiveData(boolean onReceiveData) {
        this.onReceiveData = onReceiveData;
    }

    /**
     * initADX sets it to false and the onDestroy shutdown thread sets it to true before stopping.
     */
    public boolean onStop = false;




    /**
     * Parses a hex string whose layout is chosen by its first four characters. For f0f0, F0F0,
     * f1f1 or F1F1 it skips them and reads one hex length byte n, and the next 2n characters are
     * the card field with lowercase f padding removed. Example: "f0f008123456789012345f" gives
     * "123456789012345". Mixed case such as "F0f0" takes the other branch.
     */
    public static    String getCardNO(String str)//gettrackdata解析
    {
        String cardnum="";
        try
        {
            if(!str.substring(0, 4).equals("f0f0") &&
                    !str.substring(0, 4).equals("F0F0")&&
                    !str.substring(0, 4).equals("F1F1")&&
                    !str.substring(0, 4).equals("f1f1")
                    )
            {

                // Tagged layout: it skips six characters and reads the same length-prefixed card
                // field. The card number is set only after the part after marker 9f1e parses; an
                // exception there leaves the result "".
                String b=str.substring(6,str.length());
                int dlength=Integer.parseInt(b.substring(0, 2), 16);
                System.out.println("d:"+dlength);
                String e=b.substring(2, dlength*2+2);
                String f=b.substring(dlength*2+1,b.length());

                String g=f.substring(f.indexOf("9f1e") + 4, f.indexOf("9f1e")+6);
                System.out.println("g:"+g);

                int h=Integer.parseInt(g, 16);
                System.out.println("h:"+h);

                String ssn=f.substring(f.indexOf("9f1e") + 6, f.indexOf("9f1e")+6+h*2);
                cardnum = e.replace("f", "");
            }else
            {

                String b=str.substring(4,str.length());
                int dlength=Integer.parseInt(b.substring(0, 2), 16);
                System.out.println("d:"+dlength);
                String e=b.substring(2, dlength*2+2);
                cardnum =e.replace("f", "");

            }


        }catch (Exception e){
            e.printStackTrace();
        }
        return cardnum;
    }


    /**
     * The first two hex characters give the card length in bytes. With "08" the card field is
     * characters 2 to 17, with every F and f removed. A result starting with "99" is treated as no
     * card and becomes "". A string too short for its length byte throws, and the catch returns
     * what was set so far.
     */
    public static String getCardNO1(String str)//gettrackdata1解析
    {
        String cardnum = "";
        try {

            String scardlength = str.substring(0, 2);
            Constants.log("scardlength:" + scardlength);
            int icardlength = Integer.parseInt(scardlength, 16);
            Constants.log("icardlength:" + icardlength);
            cardnum = str.substring(2, 2 * icardlength + 2);
            cardnum = cardnum.replaceAll("F", "");
            cardnum = cardnum.replaceAll("f", "");
            if (cardnum.substring(0, 2).equals("99")) {
                cardnum = "";
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return cardnum;
    }
    /**
     * Upper-cases the device info and removes every F before passing it to the listener; "ab12ff"
     * becomes "AB12". Null sends "".
     */
    public void getDeviceNumber() {
        if(isUseQDDrveSo){
            String devNo = iQDDriver.getDeviceInfo();

            if (null != devNo) {
                devNo = devNo.toUpperCase().replaceAll("F", "");
                if (null != driveListener) {
                    driveListener.setSerialNumber(devNo);
                }
            } else {
                if (null != driveListener) {
                    driveListener.setSerialNumber("");
                }
            }
        }
    }




    // 从刷卡数据中解析设备序列号，同时记录数据格式到 type
    public static    String getSerialNumber(String str)
    {
        String ssn=""	;
        // It has no try/catch, so malformed input throws to the caller; in startAdxThread that
        // becomes message 3. Tagged layout: after the card field it finds marker 9f1e, and the
        // next two hex characters give the serial length in bytes.
        if(!str.substring(0, 4).equals("f0f0") && !str.substring(0, 4).equals("F0F0")&& !str.substring(0, 4).equals("F1F1")&& !str.substring(0, 4).equals("f1f1"))
        {
            type=1;
            String b=str.substring(6,str.length());
            int dlength=Integer.parseInt(b.substring(0, 2), 16);
            System.out.println("d:"+dlength);
            String e=b.substring(2, dlength*2+1);
            String f=b.substring(dlength*2+1,b.length());
            String g=f.substring(f.indexOf("9f1e") + 4, f.indexOf("9f1e")+6);
            System.out.println("g:"+g);
            int h=Integer.parseInt(g, 16);
            System.out.println("h:"+h);
            ssn=f.substring(f.indexOf("9f1e") + 6, f.indexOf("9f1e")+6+h*2);
        }
        else
        {
            type=0;
            // Three length-prefixed fields follow each other: card, a second field, then the
            // serial. Each length byte n covers 2n hex characters. Example: "f0f0021234
            // 01ab03a1b2c3" without the space gives serial "a1b2c3".
            String b=str.substring(4,str.length());
            int dlength=Integer.parseInt(b.substring(0, 2), 16);
            System.out.println("d:"+dlength);
            String e=b.substring(2, dlength*2+2);
            String f=b.substring(dlength*2+2,b.length());
            int h=Integer.parseInt(f.substring(0, 2), 16);
            System.out.println("h:"+h);
            String i=f.substring(2, h*2+2);
            String j=f.substring(h*2+2,f.length());
            int l=Integer.parseInt(j.substring(0, 2), 16);
            ssn=j.substring(2, l*2+2);
            System.out.println("m:"+ssn);
        }

        return ssn;
    }
    /**
     * Reads only when no driver exists yet: it starts one, reads the device info and stops it.
     * iQDDriver stays set afterwards, so later calls return "". For the "com.prilalix.xqd.gxq"
     * terminal it waits 2 s before reading.
     */
    public String getTerminalno(String Terminalno)
    {
        if(!isUseQDDrveSo){
            return "";
        }
        String serialNumber = "";
        if (iQDDriver == null) {
            iQDDriver = QDDriverFactory.getInstance().createIQDDrivce();
            iQDDriver.start(mainActivity);
            if("com.prilalix.xqd.gxq".equalsIgnoreCase(Terminalno)) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            serialNumber = iQDDriver.getDeviceInfo();
            iQDDriver.stop();

        }
        return serialNumber;
    }

    @Override
    public void OnRecvDataNotify(int i, String str, Hashtable hashtable) {
        if(isUseQDDrveSo) {
            System.out.println("******************************");
            System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^*" + str);
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaa" + i);
            if (i == 1) {
                setHandleListener(37);
            } else if (i == 2) {
                setHandleListener(38);
            } else if (i == 3) {
                setHandleListener(39);
                ICFirst = false;
            }
        }

    }
    /**
     * State 1 marks data as arriving and sends 14, and state 3 sends 15; dataLen is only logged.
     */
    public void OnRecvDataNotify(int dataLen, int state) {

        if(isUseQDDrveSo) {
            //  state ：  1:数据开始  3:数据接收完成
            Constants.d(TAG, "dataLen:"+dataLen+" state:" + state);
            if (state == 1) {
                setOnReceiveData(true);
                setHandleListener(14);
            } else if (state == 3) {
                Constants.d(TAG, "trackData :数据接收完成");
                setHandleListener(15);
            }
        }


    }


}
