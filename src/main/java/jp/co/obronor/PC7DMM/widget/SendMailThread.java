/*
 * Sends one plain-text alarm mail on its own thread through an SMTP session with authentication
 * and STARTTLS. Host and port come from system properties when they are set, which lets tests
 * point it at a local server. Success is silent; a MessagingException is printed and reported to
 * the handler as SEND_MAIL_ERROR, so the caller hears only of failures.
 */
package jp.co.obronor.PC7DMM.widget;

import android.os.Handler;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import jp.co.obronor.PC7DMM.main.MainActivity;

// アラームメール送信(Gmail の SMTP、認証あり)
// 送信先サーバはシステムプロパティ pc7dmm.smtp.host / pc7dmm.smtp.port で変更できる
public class SendMailThread extends Thread {

	private final Handler m_handler;
	private final String m_from;
	private final String m_password;
	private final String m_to;
	private final String m_message;
	private final String m_title;

	public SendMailThread(Handler handler, String from, String password, String to, String message, String title) {
		m_handler = handler;
		m_from = from;
		m_password = password;
		m_to = to;
		m_message = message;
		m_title = title;
	}

	@Override
	public void run() {
		Properties props = new Properties();
		// The defaults apply only when the properties are unset; the connect and read timeouts of
		// 10000 ms bound how long a dead server can hold the thread.
		props.put("mail.smtp.host", System.getProperty("pc7dmm.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("pc7dmm.smtp.port", "587"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");

		Session session = Session.getInstance(props, new javax.mail.Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(m_from, m_password);
			}
		});
		try {
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(m_from));
			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(m_to));
			// Subject and body are encoded as UTF-8 so non-ASCII text is kept.
			msg.setSubject(m_title, "UTF-8");
			msg.setText(m_message, "UTF-8");
			msg.setSentDate(new Date());
			Transport.send(msg);
		} catch (MessagingException e) {
			e.printStackTrace();
			// 送信失敗をメイン画面へ通知
			m_handler.obtainMessage(MainActivity.SEND_MAIL_ERROR).sendToTarget();
		}
	}
}
