/*
 * Turns the app's own broadcasts into system notifications, gated by the value of
 * BaseApplication.roled. Chat messages and blood-sugar warnings are shown at once. A meal mark may
 * also be shown at once, and it schedules a delayed follow-up through the Handler at its reminder
 * time. A sugar appointment schedules a notification five minutes before its test time. Cancel
 * broadcasts add ids or uids to shared lists in BaseApplication, which handleMessage checks and
 * consumes before it shows a delayed notification. prepareShow runs showNotify on a new thread
 * because showNotify posts each notification three times with three-second sleeps.
 */
package com.selrovia.hospital.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.ChatDetailActivity;
import com.selrovia.hospital.activity.NotifactionActivity;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.ChatMsg;
import com.selrovia.hospital.bean.EattingMsg;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SugarWarnList;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.MyTime;

import java.io.Serializable;

public class NotifyReceiver extends BroadcastReceiver {
    /**
     * Context of the latest onReceive call. showNotify reads it from its background thread, and
     * each broadcast overwrites it.
     */
    private Context context;
    /**
     * Fetched on the first broadcast and reused by this receiver instance afterwards.
     */
    private NotificationManager mNotificationManager;
    /**
     * Each showNotify call overwrites this with the notification it builds.
     */
    private Notification notification;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (null == mNotificationManager)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String action = intent.getAction();
                //接收到标记吃饭通知
                if ("com.selrovia.hospital.eat.receiver".equals(action)) {//发送标记吃饭通知并启动定时器进行测量值通知
                    if ("1".equals(BaseApplication.roled)||"2".equals(BaseApplication.roled)) {
                        Serializable serializable = intent.getSerializableExtra("eattingMsg");

                        EattingMsg eattingMsg = (EattingMsg) serializable;
                        // Times are stored in seconds, so they are scaled by 1000 for MyTime.
                        // substring(11, 16) is the HH:mm part when getDateTime returns a
                        // yyyy-MM-dd HH:mm:ss string.
                        String eattime = MyTime.getDateTime(eattingMsg.eattime * 1000L);
                        String timeStr = eattime.substring(11, 16);
                        long remindertime = eattingMsg.remindertime;
                        long dateTimeToMillis = System.currentTimeMillis();

                        String title = "标记吃饭通知!";
                        String content = eattingMsg.bednumber + "床," + eattingMsg.name + "," + timeStr + "开始吃饭";
                        int eatid = eattingMsg.eatid;

                        // The meal mark is shown immediately only when shenfen is 3, but the
                        // delayed reminder below is scheduled for every accepted meal mark.
                        if (eattingMsg.shenfen == 3) {
                            prepareShow(eatid,title,content,action,null,eattingMsg.nobell);
                        }

                        // The delay is remindertime in milliseconds minus the current time. For a
                        // remindertime 1000 seconds from now, the message fires after 1,000,000
                        // ms. A time already passed gives a negative delay, which Handler treats
                        // as zero.
                        Message message = Message.obtain();
                        message.obj = eattingMsg;
                        message.what = 100;
                        //发送延迟消息:时间差:毫秒
                        handler.sendMessageDelayed(message, (remindertime * 1000L) - dateTimeToMillis);
                    }
                } else if ("com.selrovia.hospital.chat.receiver".equals(action)) {//发送聊天通知
                    if ("0".equals(BaseApplication.roled) || "2".equals(BaseApplication.roled)) {
                        ChatMsg talkMsg = (ChatMsg) intent.getSerializableExtra("talkMsg");

                        String title = "聊天消息通知!";
                        String contentSub = "";
                        // datatype picks how the sender is described. For datatype 2, type chooses
                        // between the patient name, the doctor name, or both. An unmatched value
                        // leaves the prefix empty.
                        if ("1".equals(talkMsg.datatype)) {
                            contentSub = "住院患者" + talkMsg.name;
                        } else if ("2".equals(talkMsg.datatype)) {
                            if (talkMsg.type == 0) {
                                contentSub = talkMsg.ksname + "会诊患者" + talkMsg.name;
                            } else if (2 == talkMsg.type) {
                                contentSub = talkMsg.ksname + "医生" + talkMsg.doctname;
                            } else if (1 == talkMsg.type) {
                                contentSub = talkMsg.ksname + "医生" + talkMsg.doctname + ",替患者" + talkMsg.name;
                            }
                        } else if ("3".equals(talkMsg.datatype)) {
                            contentSub = "随访患者" + talkMsg.name;
                        }
                        String content = contentSub + ",给您发了新消息";

                            // The notification id is fromid plus 4, so messages from the same
                            // sender replace one notification rather than stacking; fromid 10 uses
                            // id 14.
                            prepareShow(talkMsg.fromid + 4, title, content, action,talkMsg,0);
                    }
                } else if ("com.selrovia.hospital.sugar.receiver".equals(action)) {//异常通知
                    if ("0".equals(BaseApplication.roled)) {
                        SugarWarnList.SugarWarnBean notifyMsg = (SugarWarnList.SugarWarnBean) intent.getSerializableExtra("notifyMsg");
                        String dateTime = MyTime.getDateTime(notifyMsg.wtime * 1000L);
                        String timeStr = dateTime.substring(11, 16);

                        String title = "血糖异常通知!";

                        // Type 3 keeps this default prefix and types 1 and 2 replace it. Any other
                        // type clears it.
                        String contentSub = "随访患者";
                        if (1 == notifyMsg.type) {
                            contentSub = "住院患者";
                        } else if (2 == notifyMsg.type) {
                            contentSub = notifyMsg.ksname + "患者";
                        } else if (3 != notifyMsg.type) {
                            contentSub = "";
                        }

                        String content = contentSub + notifyMsg.bednumber + "床" + notifyMsg.name + "," +
                                timeStr + "血糖监测值" + notifyMsg.value + "mmol/L,请您注意处理!";

                        // For example, wid 7 gives notification id 10.
                        int wid = notifyMsg.wid + 3;

                        prepareShow(wid, title, content, action,null,0);
                    }
                } else if ("com.selrovia.hospital.sugar.yy".equals(action)) {//预约血糖消息
                    BloodSugarBean yySugarBean = (BloodSugarBean) intent.getSerializableExtra("surgarYyMsg");

                    long testtime = yySugarBean.testtime;

                    long dateTimeToMillis = System.currentTimeMillis();

                    //发送延迟消息
                    Message message = Message.obtain();
                    // The message fires 300000 ms before testtime. testtime is in seconds, so it
                    // is scaled to milliseconds before the lead time and the current time are
                    // subtracted.
                    message.what = 200;
                    message.obj = yySugarBean;
                    //发送延迟消息:时间差:毫秒,提前5分钟
                    handler.sendMessageDelayed(message, testtime * 1000L - 300000L - dateTimeToMillis);
                } else if ("com.selrovia.hospital.sugar.yyqx".equals(action)) {//取消预约血糖通知
                    int surgarYyId = intent.getIntExtra("surgarYyId",0);
                    // Cancellation is only recorded here. The pending Handler message still fires,
                    // and handleMessage drops it when it finds this id. An absent extra records id
                    // 0.
                    BaseApplication.delYySugarBeanList.add(surgarYyId);
                } else if ("com.selrovia.hospital.canceleat.receiver".equals(action)) {//取消吃饭通知
                    int eatMarkId = intent.getIntExtra("eatMarkId",0);
                    // Meal reminders are cancelled the same way, keyed by eatid.
                    BaseApplication.delMarkEatList.add(eatMarkId);
                }else if("com.selrovia.hospital.cancelmsg.receiver".equals(action)){//取消该患者的待发通知
                    String cancelUid = intent.getStringExtra("cancelUid");
                    // A uid here suppresses the next delayed reminder of either kind whose uid
                    // matches, and that entry is removed when it does.
                    BaseApplication.cancelAllMsg.add(cancelUid);
                }
    }

    //延迟到点后发出通知,已取消的不再发
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both cases check the cancel lists when the message fires and remove one matching
            // entry, so each cancel broadcast suppresses at most one pending notification.
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    EattingMsg eattingMsg = (EattingMsg) msg.obj;
                    // The text shows remindertime plus 300 seconds, which is five minutes after
                    // this reminder fires.
                    String eattimeStrHou = MyTime.getDateTime((eattingMsg.remindertime + 300L) * 1000L);
                    String eattimeStr = eattimeStrHou.substring(11, 16);

                    String title = "血糖测量通知!";
                    String content = eattingMsg.bednumber + "床," + eattingMsg.name + "," + eattimeStr + "可以监测餐后血糖，请开始做准备";
                    // The id is negated and offset, so eatid 4 gives -5 and differs from the id 4
                    // used for the immediate meal notification.
                    int wid = -(eattingMsg.eatid+1);

                    // indexOf finds a position and remove(int) deletes by that position, so the
                    // Integer id is never taken as an index itself.
                    if(BaseApplication.delMarkEatList.contains(eattingMsg.eatid)){
                        BaseApplication.delMarkEatList.remove(BaseApplication.delMarkEatList.indexOf(eattingMsg.eatid));
                        return;
                    }
                    // This is checked only after the meal list, so when both lists match, only the
                    // meal entry is consumed.
                    if(BaseApplication.cancelAllMsg.contains(eattingMsg.uid)){
                        BaseApplication.cancelAllMsg.remove(BaseApplication.cancelAllMsg.indexOf(eattingMsg.uid));
                        return;
                    }

                    prepareShow(wid, title, content, "com.selrovia.hospital.eat.receiver",null, eattingMsg.nobell);
                    break;
                }
                case 200:
                    BloodSugarBean yySugarBean = (BloodSugarBean) msg.obj;
                    String testtimeStrHou = MyTime.getDateTime(yySugarBean.testtime * 1000L);
                    String testtimeStr = testtimeStrHou.substring(11, 16);

                    String title = "血糖预约通知!";
                    String content = yySugarBean.bednumber + "床," + yySugarBean.name + "," + testtimeStr + "需要监测餐后血糖，请开始做准备";
                    // For example, id 8 uses notification id 10.
                    int wid = yySugarBean.id+2;

                    if(BaseApplication.delYySugarBeanList.contains(yySugarBean.id)){
                        BaseApplication.delYySugarBeanList.remove(BaseApplication.delYySugarBeanList.indexOf(yySugarBean.id));
                        return;
                    }
                    if(BaseApplication.cancelAllMsg.contains(yySugarBean.uid)){
                        BaseApplication.cancelAllMsg.remove(BaseApplication.cancelAllMsg.indexOf(yySugarBean.uid));
                        return;
                    }

                    prepareShow(wid, title, content, "com.selrovia.hospital.sugar.yy",null, 0);
                    break;

            }
        }
    };

    public void prepareShow(final int wid,final String title,final String content, final String action,
                            final ChatMsg talkMsg, final int nobell){
        // showNotify sleeps about nine seconds in total, so each call runs it on its own new
        // thread instead of the caller's thread.
        new Thread(){
            @Override
            public void run() {
                showNotify(wid,title,content,action,talkMsg,nobell);
            }
        }.start();
    }

    public void showNotify(int wid,String title,String content,String action,ChatMsg talkMsg, int nobell) {
        Intent intent = null;
        // The action chooses what a tap opens. Sugar warnings open NotifactionActivity, meal and
        // appointment notifications get an empty intent, and chat opens ChatDetailActivity with a
        // patient built from the message. Any other action leaves intent null.
        if ("com.selrovia.hospital.sugar.receiver".equals(action)) {//异常消息跳转界面
            intent = new Intent(context, NotifactionActivity.class);
        } else if("com.selrovia.hospital.eat.receiver".equals(action)||"com.selrovia.hospital.sugar.yy".equals(action)){
            intent = new Intent();
        }else if ("com.selrovia.hospital.chat.receiver".equals(action)) {//聊天消息跳转界面
            intent = new Intent(context, ChatDetailActivity.class);
            PatientBeanList patientBeanList = new PatientBeanList();
            PatientBeanList.PatientBean patientBean = new PatientBeanList.PatientBean();
            // A chat notification that arrives without its message returns before anything is
            // shown.
            if(null==talkMsg){
                return;
            }
            patientBean.gtid = talkMsg.fromid;
            patientBean.name = talkMsg.name;
            patientBean.nowzt = 1;
            // uid arrives as a string and is parsed here; a non-numeric value throws
            // NumberFormatException on this background thread.
            patientBean.uid = Integer.valueOf(talkMsg.uid);
            patientBean.setdoctid = talkMsg.doctid;
            patientBean.zyid = talkMsg.fromid;

            intent.putExtra("clickPatientBean",patientBean);
            intent.putExtra("chatType", talkMsg.type);
            intent.putExtra("index", 5);
        }

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle("健康助手温馨提示!");// 设置标题
        builder.setContentText(content);// 具体内容
        // Using wid as the request code keeps a separate PendingIntent for each notification id.
        // FLAG_UPDATE_CURRENT refreshes its extras when the same id is reused.
        builder.setSmallIcon(R.mipmap.icon_xue_up);
        //设定通知的点击事件
        builder.setContentIntent(PendingIntent.getActivity(context, wid, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // When nobell is 0 the bundled skybell sound plays; any other value leaves the sound
        // unset.
        if (nobell == 0) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.skybell));
        }
        notification = builder.build();
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        //重复通知三次,每次间隔3秒
        mNotificationManager.cancel(wid);
        for (int i = 0;i<3;i++){
            mNotificationManager.notify(wid, notification);
            SystemClock.sleep(3000);
        }
    }
}
