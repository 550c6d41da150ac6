import javax.microedition.lcdui.Graphics;

public final class CommandRouter
{
  private static int[] lengths = { 4, 0 };
  
  /**
   * Action 0 builds the state array. Slots 0-1 are copied, slot 5 gets data[2], and labels go in
   * 3-4, fetched only when config[2] is negative. Action 1 stores the params in result[2], action
   * 2 renders, and action 3 writes the current preset back to config[3].
   */
  public static Object[] dispatch(int id, int action, Object[] data, Object[] result)
  {
    switch (action)
    {
    case 0: 
      Object[] newData = new Object[2 + lengths[0]];
      System.arraycopy(data, 0, newData, 0, 2);
      newData[5] = data[2];
      int[] config = (int[])newData[1];
      String[] tempPainter = null;
      String[] tempMover = null;
      if (config[2] < 0)
      {
        tempPainter = (String[])Fonts.fetchStrings(0, 0, newData);
        tempMover = (String[])Fonts.fetchStrings(0, 1, newData);
      }
      newData[3] = tempPainter;
      newData[4] = tempMover;
      EffectRenderer.setLabels(tempPainter, config[1], tempMover == null ? null : tempMover[0], tempMover == null ? null : tempMover[1]);
      int index;
      // If no preset matches, index ends at presets.length and is passed on unchanged.
      for (index = 0; (index < EffectRenderer.presets.length) && (config[3] != EffectRenderer.presets[index]); index++) {}
      EffectRenderer.setPreset(index);
      result = newData;
      break;
    case 1: 
      if (result != null) {
        result[2] = data[0];
      }
      int[] params = (int[])data[0];
      EffectRenderer.setParams(params[0], params[1], params[2], params[3], params[4]);
      break;
    case 2: 
      EffectRenderer.render((Graphics)data[0]);
      break;
    case 3: 
      ((int[])result[1])[3] = EffectRenderer.presets[EffectRenderer.presetIndex];
    }
    return result;
  }
}
