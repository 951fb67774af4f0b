/*
 * Builds a chat request from the saved profile, the activity's memories, up to the last 20 chat
 * messages and the new user message. It posts this to OpenAI's chat completions endpoint and reads
 * the whole response. On status 200 the first choice's content goes to the main looper, which
 * dismisses the progress dialog and then either adds and speaks the reply for voice input or
 * animates it for typed input. Any other status, and any exception, goes to postErrorMessage. The
 * class reads activity.chatMessages while building the request and clears
 * activity.lastInputWasVoice on the main thread.
 */
package com.example.echoai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

		class ChatRequestRunnable implements Runnable {
			final MainActivity activity;
				private final String userMessage;
				
				ChatRequestRunnable(MainActivity activity, String userMessage) {
				this.activity = activity;
					this.userMessage = userMessage;
				}

			public void run() {
				try {
					// Get user profile information
					SharedPreferences profilePrefs = activity.getSharedPreferences("EchoAI_Profile", Context.MODE_PRIVATE);
					// Missing profile keys fall back to these placeholder strings, which are sent
					// in the prompt as written.
					String userName = profilePrefs.getString("profile_name", "User Name");
					String hobbies = profilePrefs.getString("profile_hobbies", "Not specified");
					String favoriteColor = profilePrefs.getString("profile_favorite_color", "Not specified");
					String favoriteFood = profilePrefs.getString("profile_favorite_food", "Not specified");
					String favoriteMovie = profilePrefs.getString("profile_favorite_movie", "Not specified");
					
					// Create system prompt with user information
					// Get memories for context
					String memories = activity.getMemoriesString();
					
					String systemPrompt = "User Profile:\n" +
						"Name: " + userName + "\n" +
						"Hobbies: " + hobbies + "\n" +
						"Favorite Color: " + favoriteColor + "\n" +
						"Favorite Food: " + favoriteFood + "\n" +
						"Favorite Movie: " + favoriteMovie + "\n\n" + 
						"The user may send images. When an image is sent, you will receive a message starting with '[IMAGE]:' followed by a description of what the image contains...";
					
					// Add memories context if available
					if (!memories.isEmpty()) {
						// Memories are added only when the activity returns a non-empty string.
						systemPrompt += "\nMemories:\n" + memories;
					}
					
						URL url = new URL("https://api.openai.com/v1/chat/completions");
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Authorization", "Bearer " + activity.decryptedApiKey);
						conn.setRequestProperty("Content-Type", "application/json");
						conn.setDoOutput(true);
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(15000);
						JSONArray messagesArray = new JSONArray();
					
					// Add system message with user profile
					JSONObject systemMessage = new JSONObject();
					systemMessage.put("role", "system");
					systemMessage.put("content", systemPrompt);
					messagesArray.put(systemMessage);
					
					// Add last 20 messages for context
					int historyStart = Math.max(0, activity.chatMessages.size() - 20);
					for (int i = historyStart; i < activity.chatMessages.size(); i++) {
						ChatMessage message = activity.chatMessages.get(i);
						JSONObject messageObj = new JSONObject();
						messageObj.put("role", message.isUser() ? "user" : "assistant");
						if (message.isImage()) {
							// Image messages send a placeholder instead of their text.
							messageObj.put("content", "[IMAGE SENT]");
						} else {
							messageObj.put("content", message.getText());
						}
						messagesArray.put(messageObj);
					}
					JSONObject userMsg = new JSONObject();
					userMsg.put("role", "user");
					// The new message goes last, after the history.
					userMsg.put("content", userMessage);
					messagesArray.put(userMsg);
					JSONObject requestBody = new JSONObject();
					requestBody.put("model", "gpt-3.5-turbo");
					requestBody.put("messages", messagesArray);
					requestBody.put("temperature", 0.7);
					requestBody.put("max_tokens", 500);
					OutputStream os = conn.getOutputStream();
					os.write(requestBody.toString().getBytes());
					os.flush();
					os.close();
					int responseCode = conn.getResponseCode();
					// A failed status reads the error stream, so the server's error body can be
					// shown to the user.
					BufferedReader reader = new BufferedReader(new InputStreamReader(responseCode == 200 ? conn.getInputStream() : conn.getErrorStream()));
					StringBuilder response = new StringBuilder();

					String line;
					while((line = reader.readLine()) != null) {
						// readLine drops line breaks, so the body is joined into one line.
						response.append(line);
					}

					reader.close();
					if (responseCode == 200) {
						JSONObject jsonResponse = new JSONObject(response.toString());
						JSONArray choices = jsonResponse.getJSONArray("choices");
						// Only the first choice is used; a missing field throws JSONException,
						// which ends in the catch below.
						JSONObject first = choices.getJSONObject(0);
						JSONObject message = first.getJSONObject("message");
						final String botResponse = message.getString("content");
						(new Handler(Looper.getMainLooper())).post(new Runnable() {
								public void run() {
								activity.progressDialog.dismiss();
									// Voice input skips the typing animation and sends
									// SPEAK_RESPONSE with the text. Clearing the flag makes the
									// next reply animate unless voice is used again.
									if (activity.lastInputWasVoice) {
									activity.addMessage(botResponse, false, "text");
										Intent intent = new Intent("SPEAK_RESPONSE");
										intent.putExtra("responseText", botResponse);
									activity.sendBroadcast(intent);
									activity.lastInputWasVoice = false;
								} else {
									activity.debugLog("Received bot response. Starting typing animation...");
									activity.simulateTypingAnimation(botResponse);
								}

							}
						});
					} else {
						// For example, a 429 status gives "Error 429: " followed by the response
						// body.
						activity.postErrorMessage("Error " + responseCode + ": " + response.toString());
					}


				} catch (Exception e) {
					// Network, JSON and other failures all become "Error: " plus the exception
					// message.
					activity.postErrorMessage("Error: " + e.getMessage());
				}

			}
		}
