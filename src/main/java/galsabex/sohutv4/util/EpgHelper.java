package galsabex.sohutv4.util;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import galsabex.sohutv4.bean.EpgInfo;

public class EpgHelper {

	/**
	 * Fills epgList with this week's programme rows for id. Returns -1 only for a null or empty
	 * id; a network failure still returns 0. typeArray needs at least two slots, and both are
	 * always reset.
	 */
	public synchronized int getEpgInfo(String id,String typeArray[],int channelId,int type,ArrayList<EpgInfo> epgList){
		int re = 0;
		if (id != null && !"".equals(id)) {
			try {
				typeArray[0] = "";
				typeArray[1] = "";
				// Waits at most 3000 ms. On failure epgList keeps its old contents, because
				// clear() runs only after the page loads.
				Document document = Jsoup.connect("http://m.tvmao.com/program/" + id + "-w"+ SwissArmyKnife.getWeekOfDate() + ".html")
						.userAgent("Mozilla").timeout(3000).get();
				Elements infos = document.select("tr");
				epgList.clear();
				for(Element info : infos){
					// only rows starting with a time of day, followed by a title, are programme entries
					if((info.text().startsWith("0")||info.text().startsWith("1")||info.text().startsWith("2"))
							&& info.text().contains(" ")){
						EpgInfo epg = new EpgInfo();
						epg.setId(channelId);
						epg.setType(type);
						epg.setDate(SwissArmyKnife.getDate());
						epg.setTime(info.text().split(" ")[0]);
						// Only the second space-separated token is kept as the detail.
						epg.setDetail(info.text().split(" ")[1]);
						epgList.add(epg);
					}
				}
		
			} catch (IOException e) {
				typeArray[0] = "";
				typeArray[1] = "";
				e.printStackTrace();
			}

		} else {
			typeArray[0] = "";
			typeArray[1] = "";
			re = -1;
		}
		return re;
	}
	
	
}
