import javax.microedition.lcdui.Graphics;

public final class CommandRouter
{
  private static int[] pointerBuffer = { 4, 0 };
  
  /**
   * Mode 0 builds the state array. Slots 0-1 are copied, slot 5 gets args[2], and labels go in
   * 3-4, fetched only when ids[2] is negative. Mode 1 stores the rect in previous[2], mode
   * 2 renders, and mode 3 writes the current preset back to ids[3].
   */
  public static Object[] dispatchScreen(int unused, int mode, Object[] args, Object[] previous)
  {
    switch (mode)
    {
    case 0: 
      Object[] state = new Object[2 + pointerBuffer[0]];
      System.arraycopy(args, 0, state, 0, 2);
      state[5] = args[2];
      int[] ids = (int[])state[1];
      String[] firstTexts = null;
      String[] secondTexts = null;
      if (ids[2] < 0)
      {
        firstTexts = (String[])Fonts.fetchStrings(0, 0, state);
        secondTexts = (String[])Fonts.fetchStrings(0, 1, state);
      }
      state[3] = firstTexts;
      state[4] = secondTexts;
      EffectRenderer.setLabels(firstTexts, ids[1], secondTexts == null ? null : secondTexts[0], secondTexts == null ? null : secondTexts[1]);
      int index;
      // If no preset matches, index ends at presets.length and is passed on unchanged.
      for (index = 0; (index < EffectRenderer.presets.length) && (ids[3] != EffectRenderer.presets[index]); index++) {}
      EffectRenderer.setPreset(index);
      previous = state;
      break;
    case 1: 
      if (previous != null) {
        previous[2] = args[0];
      }
      int[] rect = (int[])args[0];
      EffectRenderer.setParams(rect[0], rect[1], rect[2], rect[3], rect[4]);
      break;
    case 2: 
      EffectRenderer.render((Graphics)args[0]);
      break;
    case 3: 
      ((int[])previous[1])[3] = EffectRenderer.presets[EffectRenderer.presetIndex];
    }
    return previous;
  }
}
