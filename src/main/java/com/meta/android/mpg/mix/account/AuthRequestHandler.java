/*
 * Turns an auth response into a stored account and a callback outcome. onResponse sends a null or
 * unsuccessful response to fail, and a successful one to handleResponse. handleResponse settles
 * the appId and hands it to AccountStore, then saveResult stores the token, the optional extra and
 * the account before calling onSuccess. With a null callback, success and failure still update the
 * store but report nothing.
 */
package com.meta.android.mpg.mix.account;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.AccountResult;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.ResponseResult;

public abstract class AuthRequestHandler<T extends ResponseResult<AccountResult>> {
   protected final DataCallback<AccountInfo> callback;
   protected boolean persist = false;
   protected String appId;
   protected String token;

   private void saveResult(AccountResult result) {
      AccountInfo accountInfo = result.accountInfo;
      if (accountInfo == null) {
         this.fail(-1, "内部异常,获取数据异常");
      } else {
         String accountId = accountInfo.accountId;
         // When the server sends no token, the token passed to the constructor is written into the
         // result, so the store and later readers see it.
         if (result.token == null) {
            result.token = this.token;
         }

         AccountStore.getInstance().save(accountId, result.token);
         // Only persisting handlers store the extra, in a second save under the same accountId key
         // as the token.
         if (this.persist) {
            AccountStore.getInstance().save(accountId, result.extra);
         }

         AccountStore.getInstance().saveAccount(accountInfo);
         if (this.callback != null) {
            this.callback.onSuccess(accountInfo);
         }

      }
   }

   public void fail(int errorCode, String message) {
      if (this.callback != null) {
         this.callback.onFailed(errorCode, message);
      }

   }

   private void handleResponse(ResponseResult<AccountResult> response) {
      AccountResult result = response.data;
      boolean emptyAppId = TextUtils.isEmpty(this.appId);
      // An appId passed to the constructor wins, and the account's appId is used only when none
      // was given. For example, a handler built with "" and an account appId of "a1" stores "a1".
      if (emptyAppId && result != null && result.accountInfo != null && !TextUtils.isEmpty(result.accountInfo.appId)) {
         this.appId = result.accountInfo.appId;
      }

      // The appId is handed to the store before the null-data check, so a response without data
      // can still set it.
      if (!TextUtils.isEmpty(this.appId)) {
         AccountStore.getInstance().setAppId(this.appId);
      }

      if (result == null) {
         this.fail(-1, "内部异常,获取数据异常");
      } else {
         this.saveResult(result);
      }

   }

   /**
    * The default is false, and subclasses override it to ask for a session.
    */
   public boolean isSessionRequired() {
      return false;
   }

   /**
    * The appId stays null here, so handleResponse takes it from the response.
    */
   public AuthRequestHandler(DataCallback<AccountInfo> authCallback, boolean persist, String token) {
      this.callback = authCallback;
      this.persist = persist;
      this.token = token;
   }

   public AuthRequestHandler(DataCallback<AccountInfo> authCallback) {
      this.callback = authCallback;
   }

   public AuthRequestHandler(DataCallback<AccountInfo> authCallback, String appId) {
      this.callback = authCallback;
      this.appId = appId;
   }

   public void onResponse(ResponseResult<AccountResult> response) {
      if (response == null) {
         this.fail(-1, "内部异常");
      } else if (response.isSuccess()) {
         this.handleResponse(response);
      } else {
         this.fail(response.code, response.message);
      }

   }
}
