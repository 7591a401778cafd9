/*
 * Plays MIDI resources through MMAPI Players kept in 34 static slots indexed by sound number.
 * loadSound must fill a slot before playSound uses it; playSound stops the current channel's
 * player when switching and retries until the new one is started. Volume goes through one shared
 * VolumeControl, the one taken from the most recently loaded player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 *  サウンドプレイヤークラス
 */
public class SoundPlayer {

    private static int playerCount = 34;
    private static Player[] players = new Player[playerCount];
    private int channelCount = 34;
    private static int currentChannel;
    static int defaultVolume = 99;
    private static int maxVolume = 100;
    static VolumeControl volumeControl;

    /**
     * サウンドロード
     * @param idx サウンド番号
     * @param path リソースパス
     */
    public void loadSound(int idx, String path) {

        // An existing open player in the slot is closed before it is replaced.
        if( players[idx] != null && players[idx].getState() != Player.CLOSED ) {
            players[idx].close();
        }

        // done is set true before the attempt, so creation is tried once; on failure the slot
        // keeps its previous value.
        for (boolean done = false; !done;) {
            done = true;
            try {
                players[idx] = Manager.createPlayer(
                        this.getClass().getResourceAsStream(path), "audio/midi");
            } catch (Exception e) {
                System.out.println("e>" + e);
            }
        }
        try {
            players[idx].realize();
        } catch (Exception e) {
        }
        // The shared control is overwritten on each load, so setVolume acts on the last loaded
        // player.
        volumeControl = (VolumeControl) players[idx].getControl("VolumeControl");
        setVolume(idx, defaultVolume);
    }

    /**
     * サウンド再生
     * @param idx サウンド番号
     * @param loop ループ回数(0の場合無限回繰り返す)
     */
    public static final void playSound(int idx, int loop) {
        // サウンド切り替え
        if (idx != currentChannel) {
            // Stopping closes the current channel's player, so that sound needs loadSound again
            // before it can play.
            stopSound(currentChannel);
            // prefetchを呼ぶ
            try {
                players[idx].prefetch();
            } catch (Exception e) {
            }
        }

        // プレイヤーの状態を確認
        while (players[idx].getState() != Player.STARTED) {
            try {
                players[idx].prefetch();

                // ループ指定（0の場合無限にループ）
                if (loop == 0){
                    // A loop count of -1 makes the Player repeat indefinitely.
                    loop = -1;
                }

                players[idx].setLoopCount(loop);
                players[idx].start();
                // currentChannel changes only once start succeeds.
                currentChannel = idx;
            } catch (Exception e) {
                System.out.println("2e>" + e);
            }
        }
    }

    /**
     * サウンド停止（現在再生中のサウンドを停止）
     * @param idx サウンド番号（未使用）
     */
    public static final void stopSound(int idx) {
        // The argument is ignored; the current channel is the one stopped.
        idx = currentChannel;
        if (players[idx] != null) {
            // Repeats stop, deallocate and close until the player reports CLOSED.
            while (players[idx].getState() != Player.CLOSED) {
                try {
                    players[idx].stop();
                    players[idx].deallocate();
                    players[idx].close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * サウンド音量変更
     * @param idx サウンド番号
     * @param vol 音量（0-99）
     */
    public static final void setVolume(int idx, int vol) {

        // 最大値を超える場合はリセット
        if(vol>99) {
            // Values above 99 are clamped to 99; lower values, negatives included, pass through
            // unchanged.
            vol=99;
        }
        // 0-99までの間で音量を設定可能
        if (volumeControl != null) {
            defaultVolume = vol;
            volumeControl.setLevel(vol);
        }
    }
};

//end of file
