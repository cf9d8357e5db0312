package dranovel.wgf.base;

import nextapp.echo.Component;

/**
 * The busy icon that ProgButton shows while its action runs. Place one on the page of
 * every ProgButton. Rendered by ProgressIconUI.
 */
public class ProgressIcon extends Component {

	/**
	 * @return the id of the rendered div; ProgButtonUI looks the icon up by this id
	 */
	public String getCompId() {
		return "wgf_prog_icon";
	}
}
