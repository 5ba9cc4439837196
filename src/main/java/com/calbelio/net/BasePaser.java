/*
 * Turns a JSON response string into a Result, with status 1 once the subclass's parseResponse has
 * filled it. Any exception on the way, including one thrown by parseResponse after status was set
 * to 1, leaves status 0 and the exception message as msg.
 */
package com.calbelio.net;

import org.json.JSONObject;

public abstract class BasePaser<T> implements Paser<T> {


    @Override
    public Result<T> paser(String jsonStr) {
        Result<T> result = new Result<T>();
        try {
            JSONObject baseObject = new JSONObject(jsonStr);
            //ResultType -1 解析失败
            int resultType = baseObject.getInt("ResultType");
            // A ResultType of -1 is raised as an exception so it takes the same failure path,
            // carrying the server's message field into the Result.
            if(resultType == -1){
                throw new Exception(baseObject.optString("message"));
            }
            result.setStatus(1);
            parseResponse(baseObject, result);
        } catch (Exception e) {
            result.setStatus(0);
            result.setMsg(e.getMessage());
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 解析子类的对象
     *
     * @param jsonObject
     * @param result
     * @throws Exception
     */
    public abstract void parseResponse(JSONObject jsonObject, Result<T> result) throws Exception;


}
