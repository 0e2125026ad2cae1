/*
 * Keeps chat state in preferences through ReadWriter: a JSON array of raw message strings, the
 * last chat message, and a flag for whether the chat screen is open. setMensagem appends one
 * string by reading the stored array text, parsing it, adding the item and writing the whole array
 * back. getMensagem and getSizeMessage parse that same text to fetch one entry or count them.
 * Parse errors are logged and swallowed, never thrown to the caller.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.vo.MessageVO;

import org.json.JSONArray;

public class Mensagem {

	/**
	 * Mensagens gravadas como array JSON
	 */
	private static final String KEY_MENSAGENS_JSON = "KEY_MENSAGENS_JSON";

	private static final String KEY_ULTIMA_MENSAGEM_CHAT = "KEY_ULTIMA_MENSAGEM_CHAT";

	private static final String KEY_TELA_CHAT_ABERTA = "KEY_TELA_CHAT_ABERTA";

	/**
	 * Lê as mensagens gravadas (array JSON).
	 */
	public static String getMensagensJson(Context ctx) {
		return ReadWriter.ler(KEY_MENSAGENS_JSON, ctx, "");
	}

	/**
	 * Grava as mensagens (array JSON).
	 */

	public static void setMensagensJson(Context ctx, String message) {
		Log.i("JSON-CHAT", "KEY_MENSAGENS_JSON  = " + message);
		ReadWriter.grava(KEY_MENSAGENS_JSON, message, ctx);

	}
	

	public static String getUltimaMensagemChat(Context ctx) {
		return ReadWriter.ler(KEY_ULTIMA_MENSAGEM_CHAT, ctx, "");
	}

	public static void setUltimaMensagemChat(Context ctx, String content) {
		Log.i("CHAT", "KEY_ULTIMA_MENSAGEM_CHAT  = " + content);
		ReadWriter.grava(KEY_ULTIMA_MENSAGEM_CHAT, content, ctx);

	}
	
	
	
	

	public static void setMensagem(Context ctx, String dados) {

		MessageVO messageVO = new MessageVO();

		try {
			// Because && binds tighter than ||, this is true when the stored text is null or
			// blank. The blank case is the usual first call, since the read defaults to "".
			// Starting a fresh array here avoids parsing an empty string, which JSONArray rejects.
			if (getMensagensJson(ctx) == null||getMensagensJson(ctx) != null
					&& getMensagensJson(ctx).trim().equals("")) {
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(dados);
				setMensagensJson(ctx, jsonArray.toString());
				Log.i("JSON-CHAT", "inseriu direto  = " );
			} else {
				// Appends at the end, so stored ["a"] plus "b" becomes ["a","b"]. If the stored
				// text is not a valid JSON array, this throws, the catch logs it, and nothing is
				// written.
				JSONArray jsonArray = new JSONArray(getMensagensJson(ctx));
				jsonArray.put(dados);
				setMensagensJson(ctx, jsonArray.toString());
				Log.i("JSON-CHAT", "setMessagem  = " + jsonArray.toString()	);

			}

			
		} catch (Exception e) {
			Log.i("JSON-CHAT", " setMensagem erro  = " + e);
		}

	}

	

	
	public static MessageVO getMensagem(Context ctx, int pos) {
		MessageVO messageVO = new MessageVO();
		
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(getMensagensJson(ctx));
			String msgString=jsonArray.getString(pos);
			
			Log.i("JSON-CHAT", "getMessagem  = "+msgString);
			Log.i("JSON-CHAT", "getMessagemJson  = "+getMensagensJson(ctx));
			messageVO = new MessageVO(msgString, ctx);
		} catch (Exception e) {

			// Reached when the store is empty or unparseable, or when pos is outside 0..size-1, so
			// callers get null rather than an exception.
			messageVO = null;
			Log.i("JSON-CHAT", "erro  = "+e);
		}
			return messageVO;
	}

	public static int getSizeMessage(Context ctx) {
		JSONArray jsonArray;
		int sizeMessage = 0;
		try {
			Log.i("JSON-CHAT", "size JSON  = "+getMensagensJson(ctx));
			// An empty store is the "" default, which fails to parse, so the size stays 0.
			jsonArray = new JSONArray(getMensagensJson(ctx));
			sizeMessage = jsonArray.length();
			Log.i("JSON-CHAT", "size  = "+sizeMessage);
		} catch (Exception e) {

			Log.i("JSON-CHAT", " getSizeMessage erro  = "+e);

		}

		return sizeMessage;
	}

	public static void setTelaChatAberta(Context ctx, boolean chat) {
		
		ReadWriter.gravaBoolean(KEY_TELA_CHAT_ABERTA, chat, ctx);

	}
	
	
	public static boolean getTelaChatAberta(Context ctx) {
		return ReadWriter.lerBoolean(KEY_TELA_CHAT_ABERTA, ctx, false);
	}



}
