/*
 * Stand-in for the SMS verification service SDK (cn.smssdk): receives the events of SMSSDK.
 */
package cn.smssdk;

public class EventHandler {

    /**
     * event是SMSSDK.EVENT_*，result是SMSSDK.RESULT_COMPLETE或其他，data是结果数据或Throwable
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
