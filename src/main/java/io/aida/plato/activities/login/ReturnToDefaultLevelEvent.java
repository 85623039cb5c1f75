package io.aida.plato.activities.login;

/**
 * Posted to leave the current level for the app's default level.
 */
public class ReturnToDefaultLevelEvent {
}
