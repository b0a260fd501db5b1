/*
 * Timer task that triggers a volume query on the voice module singleton each tick, and cancels
 * itself once recording has stopped.
 */
package com.BelsaLin.shisanshui.Timer;

import com.BelsaLin.shisanshui.Constants;
import com.BelsaLin.shisanshui.chat.BlyVoiceModule;

import java.util.TimerTask;

//定时查询录音音量的任务
public class MyTask extends TimerTask
{
    @Override
    public void run()
    {
        BlyVoiceModule voiceModule = BlyVoiceModule.getInstance();
        if( voiceModule != null )
        {
            voiceModule.Execute("GetVolume", "", null);
            // The volume is still queried on the tick that finds recording ended.
            if(!Constants.isRecording)
            {
                cancel();   //stop polling once recording has ended.

            }
        }
    }
}
