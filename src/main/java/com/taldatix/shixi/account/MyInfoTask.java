/*
 * Authenticated request for user/my-info with no params of its own. MyInfoBuilder's create hook
 * supplies the task that the inherited Builder logic fills and returns.
 */
package com.taldatix.shixi.account;

import com.taldatix.shixi.api.base.AuthRequest;

public class MyInfoTask extends AuthRequest {

   public static class MyInfoBuilder extends Builder {

       @Override
       public AuthRequest create() {
           return new MyInfoTask();
       }
   }

    @Override
    public String getPath() {
        return "user/my-info";
    }

    @Override
    public String getBaseUrl() {
        return "https://api.jobsite.example/";
    }
}
