/**
 * Creates a JahLoader, shows a GameScreen in scene slot 0, and calls GameScreen.collectGarbage on
 * pause.
 */
public class Chess extends GmodeBoot
{
    public void setupScenes()
    {
        new JahLoader();

        // ゲームシーンの追加
        showScene(new GameScreen(), 0);
    }

    public void onPause()
    {
        GameScreen.collectGarbage();
    }

    public void onResume()
    {
    }
}

//end of file
