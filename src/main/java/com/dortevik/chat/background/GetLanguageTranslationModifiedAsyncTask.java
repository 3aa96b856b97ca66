/*
 * Translates one message body with the Google Cloud Translation API into the app language the user
 * chose, records both language versions and the translated flag on the bean, saves them to the
 * database, and returns the bean to a DatabaseChangeListener. The target language comes from
 * SessionMgmt. The database update is keyed by message id or not, depending on the isMessageId
 * flag given to the constructor. Any failure is caught and the bean is still delivered, with
 * whatever fields were set before the failure.
 */
package com.dortevik.chat.background;

import android.content.Context;
import android.os.AsyncTask;

import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.database.DatabaseHelper;
import com.dortevik.utils.SessionMgmt;

/**
 * Class used to get the translation of the message
 * and store it into the database.
 */
public class GetLanguageTranslationModifiedAsyncTask extends AsyncTask<Void,Void,ConversationDetailBean> {

    private DatabaseChangeListener listener;
    private Context mContext;
    private  ConversationDetailBean bean;
    private  int requestCode;
    private  String key="YOUR_API_KEY";
    private  boolean isMessageId;


    public GetLanguageTranslationModifiedAsyncTask(Context context,ConversationDetailBean bean, DatabaseChangeListener listener,int requestCode,boolean isMessageId){
           this.listener=listener;
           this.mContext=context;
           this.requestCode=requestCode;
           this.bean=bean;
           this.isMessageId=isMessageId;
             System.out.println("message response last messageId pre.... "+listener);
    }


    @Override
    protected ConversationDetailBean doInBackground(Void... voids) {
        DatabaseHelper databaseHelper=new DatabaseHelper(mContext);
        try{
          if(bean!=null){
              SessionMgmt sessionMgmt = new SessionMgmt(mContext);
              String languageCode=null;
              String keyLanguage = sessionMgmt.getKeyLanguage();
             // Session language "2" selects Spanish; any other value, including null, falls back
             // to English.
             if("2".equals(keyLanguage)){
                 languageCode="es";
             }else{
                 languageCode="en";
             }


                String messageToBeTranslated =bean.getBody();
                // Bodies made only of digits, such as "12345", are returned untranslated; a null
                // body throws here and ends in the catch below, so the bean comes back unchanged.
                if(messageToBeTranslated.matches("[0-9]+")){
                    return bean;
                }
                Translate translate = TranslateOptions.newBuilder().setApiKey(key).build().getService();
                com.google.cloud.translate.Translation translation =
                        translate.translate(
                                messageToBeTranslated,
                                com.google.cloud.translate.Translate.TranslateOption.targetLanguage(languageCode));
                String translatedText = translation.getTranslatedText();

              bean.setIsTranslated(1);
                  //checking the selected languae and checking whether it is spanish or english
                  if(languageCode.equals("es")){
                      bean.setCurrentLanguage(1);
                      bean.setMessageInSpanish(translatedText);
                      bean.setMessageInEnglish(messageToBeTranslated);
                  }else{
                      bean.setCurrentLanguage(0);
                      bean.setMessageInEnglish(translatedText);
                      bean.setMessageInSpanish(messageToBeTranslated);
                  }

                if(isMessageId) {
                    // utilizing update translate message status by message id.
                    databaseHelper.updateTranslateMessageStatusByMessageId(bean,true);
                }else{
                    //utilizing update translate message status. here message id not required
                    databaseHelper.updateTranslateMessageStatus(bean,true);
                }
                listener.onScroll();
          }
        }catch(Exception e){
            e.printStackTrace();
        }

        return bean;
    }

    @Override
    protected void onPostExecute(ConversationDetailBean object) {
        super.onPostExecute(object);
        // The bean is delivered even when translation was skipped or failed, so listeners cannot
        // assume it was translated.
        if(listener!=null) {
            listener.onDatabaseChange(object,requestCode);
        }
    }
}
