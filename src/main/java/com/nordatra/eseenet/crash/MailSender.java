/*
 * Sends one email over SMTP with JavaMail, using settings and content that callers write into a
 * MailParams holder. getProperties turns the holder into session properties; each send method adds
 * a password authenticator when validate is set, gets a Session, fills a MimeMessage with sender,
 * recipient, subject and date, and calls Transport.send. sendSimpleTextMail sets plain text, while
 * sendSimpleHtmlMail wraps the content in a one-part multipart marked as UTF-8 HTML. A
 * MessagingException is printed and turned into a false result instead of being thrown. The class
 * has only static methods and a private constructor.
 */
package com.nordatra.eseenet.crash;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {  
	
	/**
	 * Fields are public and set directly by callers; only validate (false) and mailServerPort
	 * ("25") have defaults.
	 */
	public static class MailParams{  
	    //邮件发送者的地址
	    public String fromAddress;  
	    //邮件接收者的地址
	    public String toAddress;  
	    //登陆邮件发送服务器的用户名和密码
	    public String userName;  
	    public String password;  
	    //是否需要身份验证
	    public boolean validate = false;  
	    //邮件主题
	    public String subject;  
	    //邮件的文本内容
	    public String content;  
	    //邮件附件的文件名
	    public String[] attachFileNames;  
	    
	    //邮箱的服务器地址
	    public String mailServerHost;  
	    //邮箱的服务器端口
	    public String mailServerPort = "25"; 
	    
	    /** 
         * 获得邮件会话属性 
         */  
        Properties getProperties(){  
           // Properties is a Hashtable, so putting a null mailServerHost or mailServerPort throws
           // NullPointerException; both must be set before sending.
           Properties p = new Properties();  
           p.put("mail.smtp.host", this.mailServerHost);  
           p.put("mail.smtp.port", this.mailServerPort);  
           p.put("mail.smtp.auth", validate ? "true" : "false");  
           // STARTTLS is always offered, and the server certificate's host name is checked against
           // the host.
           p.put("mail.smtp.starttls.enable", "true");  
           p.put("mail.smtp.ssl.checkserveridentity", "true");  
           // TLS becomes mandatory only for authenticated sends, so the password is never sent
           // over an unencrypted connection.
           if (validate) {  
               p.put("mail.smtp.starttls.required", "true");  
           }  
           return p;  
        }  
	    
	}
    
	
    //发送文本
    public static boolean sendSimpleTextMail(final MailParams params) {  
       
         // Turns true only after Transport.send returns, so any failure before or during sending
         // yields false.
         boolean isSendSucceeded = false;  

         // Session.getDefaultInstance returns the shared default session, so the properties and
         // authenticator from the first call are reused by later calls.
         Properties pro = params.getProperties();  
         Authenticator authenticator = null;  
         
         if (params.validate) {  
        	 
              //如果邮件服务器需要验证 ,就创建一个验证器  
              authenticator = new Authenticator() {  
                         protected PasswordAuthentication getPasswordAuthentication(){  
                                  // Credentials are read from params each time the server asks for
                                  // authentication.
                                  return new PasswordAuthentication(params.userName,params.password);  
                         }  
            };  
          }  

          //根据邮件会话属性和密码验证器构造一个发送邮件的session  
          Session sendMailSession = Session.getDefaultInstance(pro,authenticator);  
          try {  
               //根据session创建一个邮件消息  
               Message mailMessage = new MimeMessage(sendMailSession);  
               //创建邮件发送者地址  
               Address from = new InternetAddress(params.fromAddress);  
               //设置邮件消息的发送者  
               mailMessage.setFrom(from);  
               //创建邮件的接收者地址，并设置到邮件消息中  
               Address to = new InternetAddress(params.toAddress);  
               // A malformed address makes InternetAddress throw AddressException, a
               // MessagingException, which ends in a false result.
               mailMessage.setRecipient(Message.RecipientType.TO,to);  
               //设置邮件消息的主题  
               mailMessage.setSubject(params.subject);  
               //设置邮件消息发送的时间  
               mailMessage.setSentDate(new Date());  
               //设置邮件消息的主要内容  
               String mailContent = params.content;  
               // Sets the body as plain text in the platform's default charset handling.
               mailMessage.setText(mailContent);  
               //发送邮件  
               Transport.send(mailMessage);  
               isSendSucceeded = true;  
          } catch (MessagingException ex) {  
             // Only MessagingException is caught; runtime exceptions still reach the caller.
             ex.printStackTrace();  
          }  
          return isSendSucceeded;  
    }  

    //发送html型文本邮件
    public static boolean sendSimpleHtmlMail(final MailParams params) {  
       
        // Same flow as sendSimpleTextMail; only the body differs.
        boolean isSendSucceeded = false;  
        
        Properties pro = params.getProperties();  
        Authenticator authenticator = null;  
        
        if (params.validate) {  
             //如果邮件服务器需要验证 ,就创建一个验证器  
             authenticator = new Authenticator() {  
                        protected PasswordAuthentication getPasswordAuthentication(){  
                                 return new PasswordAuthentication(params.userName,params.password);  
                        }  
           };  
         }  

         //根据邮件会话属性和密码验证器构造一个发送邮件的session  
         Session sendMailSession = Session.getDefaultInstance(pro,authenticator);  

         try {  
              //根据session创建一个邮件消息  
              Message mailMessage = new MimeMessage(sendMailSession);  
              //创建邮件发送者地址  
              Address from = new InternetAddress(params.fromAddress);  
              //设置邮件消息的发送者  
              mailMessage.setFrom(from);  
              //创建邮件的接收者地址，并设置到邮件消息中  
              Address to = new InternetAddress(params.toAddress);  
              //Message.RecipientType.TO属性表示接收者的类型为TO  
              mailMessage.setRecipient(Message.RecipientType.TO,to);  
              //设置邮件消息的主题  
              mailMessage.setSubject(params.subject);  
              //设置邮件消息发送的时间  
              mailMessage.setSentDate(new Date());  
              // MimeMultipart类是一个容器类，包含MimeBodyPart类型的对象  
              Multipart mainPart = new MimeMultipart();  
              // 创建一个包含HTML内容的MimeBodyPart  
              BodyPart html = new MimeBodyPart();  
              // 设置HTML内容  
              html.setContent(params.content, "text/html; charset=utf-8");  
              // The multipart holds this single HTML part and no attachments, even if
              // attachFileNames is set.
              mainPart.addBodyPart(html);  
              // 将MimeMultipart对象设置为邮件内容  
              mailMessage.setContent(mainPart);  
              //发送邮件  
              Transport.send(mailMessage);  
              isSendSucceeded = true;  
         } catch (MessagingException ex) {  
            ex.printStackTrace();  
         }  
         return isSendSucceeded;  
     }  

   /**
    * Blocks instantiation; use the static send methods.
    */
   private MailSender() {

    }
}
