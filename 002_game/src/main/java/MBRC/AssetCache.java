package MBRC;

/**
 * What the module keeps cached while it runs: the index of its sound pack. The samples themselves
 * live in GameCanvas.sampleBytes and are not freed here, since SoundPlayer.loadSamples releases
 * the cache first and copies the samples right after.
 */
final class AssetCache
   {
   static int[] soundOffsets;

   static void releaseAll()
      {
      // Only the index is freed here; calling again just asks for another collection.
      soundOffsets = null;
      System.gc();
      }
   }
