package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

/**
 * Класс для разбора JSON стринга будет через рефлексию работать
 */
public class ComplainStorage
{
    public ComplainStorage()
    {

    }


    /**
     * Defaults to 99 when the response has no "error" field, so a missing field can be told apart
     * from an error value of 0.
     */
    @SerializedName("error")
    public int error = 99;

    @SerializedName("ok")
    boolean result;

    @SerializedName("result")
    String data;
}
