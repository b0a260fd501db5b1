package com.BelsaLin.shisanshui.chat;

/**
 * Callback delivering a single result
 * @param <T>
 */
public interface Callback<T>
{
    public void onCallback(T param);
}
