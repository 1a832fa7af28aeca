package ch.dorbevex.jdirsize.main;

public class Toolbox {

	/** Gibt die Grösse einer Datei menschenverständlich aus. k=1000 für SI, k=1024 für Binärgrössenpräfixe
	 * 
	 * @param bytes Grösse in Bytes
	 * @param k Basis der Grössenpräfixe
	 * @return formatierte Grösse
	 */
	static public String getSizeNormalized(long bytes, double k)
	{		
		// Power of k below bytes: 1500000 with k=1000 gives tier 2, shown as "1.500MB". Values
		// under k, zero, negative or at tier 5 and above fall to plain bytes.
		Double tier = Math.floor(Math.log(bytes) / Math.log(k));
		
		switch(tier.intValue())
		{
		case 1:
			return String.format("%.3fkB", (bytes / Math.pow(k, tier)));
		case 2:
			return String.format("%.3fMB", (bytes / Math.pow(k, tier)));
		case 3:
			return String.format("%.3fGB", (bytes / Math.pow(k, tier)));
		case 4:
			return String.format("%.3fTB", (bytes / Math.pow(k, tier)));
		default:
			return bytes + " bytes";
		}				
	}
	
	static public String getSizeNormalized(long bytes)
	{		
		return getSizeNormalized(bytes, 1000.0);
	}
}
