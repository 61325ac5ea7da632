/*
 * Builds and sends an HTML summary mail for one finished test suite run. init reads the SMTP
 * server, the sender and the format patterns for the subject, body, result part and failed-case
 * table from PropertyBag once. send reads those static fields, so init has to run first. send
 * fills the patterns from the suite configuration and the run result, joins them into one HTML
 * text and hands it to JavaMail's Transport. Errors raised while building or sending the message
 * inside its try block are logged, not thrown.
 */
package com.adobe.dorrivan.sys.util;

import com.adobe.dorrivan.sys.bean.ConfBean;
import com.adobe.dorrivan.sys.bean.ResultInfo;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * util to send the mail after the Executor finish task
 */
public class MailProcessor {
	private static Log log = LogFactory.getLog(MailProcessor.class);

	/**
	 * Recipient lists in the configuration are separated by semicolons, so a value with two
	 * semicolon-separated entries yields two TO addresses.
	 */
	private static final String MAIL_SPLITTER = ";";

	// ---------------mail setting-----------------------
	private static String SMTP_SERVER;
	private static String MAIL_FROM;
	private static String MAIL_SUBJECT_PATTERN;
	private static String MAIL_TITLE;
	private static String MAIL_BODY_PATTERN;
	private static String MAIL_FOOTER;
	private static String RESULT_PATTERN;
	public static String CASE_TABLE;
	public static String CASE_ROW;
	private static boolean initialized = false;

	// -------------------------event--------------------------------

	public static void init() {
		// The flag turns repeat calls into no-ops. Values are trimmed so that trailing spaces in
		// the properties file do not reach the formats or the addresses.
		if (!initialized) {
			SMTP_SERVER = PropertyBag.getProperty("mail.server").trim();
			MAIL_FROM = PropertyBag.getProperty("mail.from").trim();
			MAIL_SUBJECT_PATTERN = PropertyBag.getProperty("mail.subject").trim();
			MAIL_TITLE = PropertyBag.getProperty("mail.title").trim();
			MAIL_BODY_PATTERN = PropertyBag.getProperty("mail.body").trim();
			MAIL_FOOTER = PropertyBag.getProperty("mail.footer").trim();
			RESULT_PATTERN = PropertyBag.getProperty("mail.result").trim();
			CASE_TABLE = PropertyBag.getProperty("mail.case").trim();
			CASE_ROW = PropertyBag.getProperty("mail.fail.case").trim();
			initialized = true;
		}
	}

	/**
	 * @param config
	 *            configuration of a testing suit
	 * @param resultInfo
	 *            testing result
	 */
	public static void send(final ConfBean config,
			final ResultInfo resultInfo) {
		
		// Nothing is sent without both inputs or without a TO list.
		if(config==null || resultInfo==null)
			return;
		
		String to = config.getMailTO();
		String cc = config.getMailCC();
		String[] mailTO = null;

		if (to == null || to.length() == 0) {
			return;
		} else {
			mailTO = to.split(MAIL_SPLITTER);
		}

		if (mailTO == null || mailTO.length == 0) {
			return;
		}
		int tsID = config.getTsID();
		int pass = resultInfo.getPass();
		int fail = resultInfo.getFail();

		// configuration
		String subject = String.format(MAIL_SUBJECT_PATTERN, config.getTsName(), fail==0 && pass>0?"100%":
			(pass>0 ?Math.round((((double)pass)/(pass+fail)*100))+"%":pass+"%"));
		// The body pattern takes suite, run, host, browser, start time, duration, environment,
		// pass and fail in that order. The start time has its 'T' replaced by a space, and the
		// duration in seconds goes through formatTime.
		String body = String.format(MAIL_BODY_PATTERN, config.getTsName(), config
				.getTrName(), config.getHost(), config.getBrowser(),
				(resultInfo.getStartTime() == null ? "UNKNOWN" : resultInfo
						.getStartTime().substring(0,
								resultInfo.getStartTime().indexOf('T'))
						+ " "
						+ resultInfo.getStartTime().substring(
								resultInfo.getStartTime().indexOf('T') + 1)),
				resultInfo.getExecuteTime() == null ? "UNKNOWN" : formatTime(resultInfo
						.getExecuteTime()), config.getEnv(), pass, fail );

		String caseTable = null;// failure case
		String failedCases = resultInfo.getFailedCases();
		// The failed-case table is added only when the failed-case text is not blank; otherwise
		// only spacing goes before the result part.
		if (failedCases != null && failedCases.trim().length() > 0) {
			caseTable = String.format(CASE_TABLE, failedCases);
		}

		String result = String.format(RESULT_PATTERN, tsID);

		// System.getProperties returns the JVM's live property set, so the SMTP host is set for
		// the whole process.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", SMTP_SERVER);
		Session session = Session.getDefaultInstance(props, null);
		MimeMessage msg = new MimeMessage(session);
		try {
			msg.setFrom(new InternetAddress(MAIL_FROM));

			// Each split entry becomes a TO address; an entry that is not a valid address raises
			// AddressException, and nothing is sent.
			Address[] toList = new InternetAddress[mailTO.length];
			for (int i = 0; i < mailTO.length; i++)
				toList[i] = new InternetAddress(mailTO[i]);

			msg.setRecipients(Message.RecipientType.TO, toList);

			String[] mailCC = null;

			if (cc != null && cc.length() > 0) {
				mailCC = cc.split(MAIL_SPLITTER);
			}
			if (mailCC != null && mailCC.length != 0) {
				Address[] ccList = new InternetAddress[mailCC.length];
				for (int i = 0; i < mailCC.length; i++)
					ccList[i] = new InternetAddress(mailCC[i]);

				msg.setRecipients(Message.RecipientType.CC, ccList);
			}

			msg.setSubject(subject);
			// The parts are joined as title, body, optional case table, result and footer, with
			// <br> spacing, and sent as UTF-8 HTML.
			msg.setText(MAIL_TITLE
							+ body
							+ (caseTable == null ? "<br><br>"
									: (caseTable + "<br><br>")) + result
							+ "<br><br>" + MAIL_FOOTER, "UTF-8", "html");

			msg.setHeader("X-Mailer", "LOTONtechEmail");
			msg.setSentDate(new Date());
			Transport.send(msg);
			log.debug("Message sent OK.");
		} catch (AddressException e) {
			log.error("the Address " + to + " or " + cc + " is not exist!", e);
		} catch (MessagingException e) {
			log.error("Exception when set the Message of the mail", e);
		} catch (Exception e) {
			log.error("Exception when sending the mail...", e);
		}

	}
	
	/**
	 * Format the time into human readable format
	 * 
	 * @param time
	 * @return
	 */
	private static String formatTime(String time) {
		// Input is whole seconds as text. 90 gives "1m : 30s", 120 gives "2m" and 3600 gives "1h".
		// 7856 is 130 minutes, so hour is 2, minute is 10 and second is 7856-7200-600=56, giving
		// "2h : 10m : 56s".
		int duration = Integer.parseInt(time);
		if (duration < 60) {
			return duration + "s";
		}
		int minute = duration / 60;
		if (minute < 60) {
			int second = duration % 60;
			if (second == 0) {
				return minute + "m";
			} else {
				return minute + "m : " + second + "s";
			}
		} else {
			int hour = minute / 60;
			minute = minute % 60;
			int second = duration - hour * 60 * 60 - minute * 60;
			if (second == 0) {
				if (minute == 0) {
					return hour + "h";
				} else {
					return hour + "h : " + minute + "m";
				}
			}
			return hour + "h : " + minute + "m : " + second + "s";
		}
	}
	
	/**
	 * Prints "2h : 10m : 56s" as a quick check of formatTime.
	 */
	public static void main(String[] args){
		System.out.println(formatTime("7856"));
	}
}
